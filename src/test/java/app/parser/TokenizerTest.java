/*
 * Splits one row into tokens and checks each token's text, and that the longest matching symbol
 * "arsinh" is read whole and typed as a function.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TokenizerTest {
	@Test
	public void readsNumbersAndLongestSymbols() {
		Tokenizer tokenizer = new Tokenizer("12.5+arsinh 3", new SymbolTable());
		assertEquals("12.5", tokenizer.nextToken().getText());
		assertEquals("+", tokenizer.nextToken().getText());
		Token function = tokenizer.nextToken();
		assertEquals("arsinh", function.getText());
		assertEquals(TokenType.FUNCTION, function.getType());
		// The space comes back as a token of its own.
		assertEquals(" ", tokenizer.nextToken().getText());
		assertEquals("3", tokenizer.nextToken().getText());
		// Null marks the end of the input.
		assertNull(tokenizer.nextToken());
	}
}
