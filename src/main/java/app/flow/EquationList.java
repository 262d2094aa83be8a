/*
 * Keeps an ordered list of equations and restores it from a JSON string. load turns each element
 * of the items array into an Equation through parseItem, then replaces the whole list at once and
 * sets the selected index and the vertical shift. createItem builds a plain new entry from text.
 */
package app.flow;

import app.input.LineModel;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquationList extends LineModel<Equation> {

    /**
     * Created empty in the constructor, so it is never null.
     */
    protected Deque<Object> pending;
    protected float shiftY;

    public EquationList() {
        pending = new LinkedList<>();
    }


    /**
     * expr is required and getString throws if it is missing. shiftx defaults to 0, and a missing
     * selection puts the caret at the end: expr "x+1" gives start and end 3.
     */
    protected Equation parseItem(JSONObject json, int index) throws JSONException {
        Equation out = new Equation(json.getString("expr"));
        out.setShiftX((float)json.optDouble("shiftx", 0));
        int selection = json.optInt("selection", out.getExpression().length());
        out.setSelectionStart(selection);
        out.setSelectionEnd(selection);
        return out;
    }

    public void load(String params) throws JSONException {
        List<Equation> out = new ArrayList<>();
        JSONObject root = new JSONObject(params);
        JSONArray array = root.getJSONArray("items");

        // If an element is not an object, getJSONObject throws, and the current list stays because
        // items is assigned only after the loop.
        for (int i=0; i < array.length(); i++) {
            out.add(parseItem(array.getJSONObject(i), 1));
        }

        this.items = out;
        // Without selected, the last item is chosen; an empty items array gives -1.
        currentIndex = root.optInt("selected", out.size() - 1);
        shiftY = (float)root.optDouble("shifty", 0);
    }

    public float getShiftY() {
        return shiftY;
    }

    @Override
    public Equation createItem(String expression) {
        return new Equation(expression);
    }
}
