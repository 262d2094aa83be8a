/*
 * Collects message templates with their arguments and renders them as one localized string. Each
 * addMessage call appends a template and its flattened arguments to two parallel lists, so index i
 * in one pairs with index i in the other. toLocalizedString and its two shortcuts format each pair
 * with MessageFormat and join the results in insertion order.
 */
package app.format;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ErrorMessage implements Serializable {

	private Throwable cause;
	
	// Error message
	
	private List<MessageTemplate> patterns;

	private List<Object[]> arguments;
	
	// Message parameters
	
	private Map<String, Object> parameters;
		
	public ErrorMessage(Throwable cause) {
		
		this.cause = cause;

		patterns = new ArrayList<>();
		arguments = new ArrayList<>();
		parameters = new HashMap<>();
	}
	
	// Format methods
	
	private String joinMessages(Locale locale, String separator) { 

	    StringBuilder builder = new StringBuilder();

	    int count = 0;
	    int total = patterns.size();
	    
	    for (int index = 0; index < total; index++) {

	    	MessageTemplate template = patterns.get(index);
	    	Object[] args = arguments.get(index);

	        // A fresh MessageFormat per entry uses the template's pattern for this locale, so
	        // number arguments are formatted for that locale too.
	        builder.append(new MessageFormat(template.getPattern(locale), locale).format(args));

	        count = count + 1;
            // The separator goes only between entries: two messages give "a: b", and no messages
            // give an empty string.
            if (count < total) {
            	builder.append(separator);
            }
	    }
	    return builder.toString();
	}

	public void addMessage(MessageTemplate pattern, Object... args) {
		patterns.add(pattern);
		arguments.add(ArrayFlattener.flatten(args));
	}
	
	public String toDefaultString() {
		return toLocalizedString(Locale.getDefault());
	}

	public String toEnglishString() {
		return toLocalizedString(Locale.US);
	}

	public String toLocalizedString(Locale locale) {
		
		String message = joinMessages(locale, ": ");		
		return message;
	}
}
