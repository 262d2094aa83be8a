/*
 * Plain row of the expression table, as read and written by ExpressionDaoImpl.
 */
package app.workspace;

public class Expression {

    public long id;

    public long workspaceId;

    public String text;

    public float offsetX;

    public int position;

    public int selection;

}
