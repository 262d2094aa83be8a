/*
 * Base for named calls over an argument list, where a null list means the name stands alone and
 * prints without brackets. equals and equalsExpr rely on List.equals, which falls back on each
 * element's equals, while isEquivalent compares the lists position by position through
 * ExpressionEquality.equalLists. As with one-operand calls, the runtime class takes no part in
 * either comparison.
 */
package expr2;

import java.util.List;

import app.expression.Callable2;
import app.expression.Expression;
import app.parser.HasParseInfo;
import app.parser.ParseOperation;

public abstract class ListCall<E extends Expression, V extends Callable2>
		implements Expression, HasParseInfo
{
	protected int hash = 0;
	protected String name;
	protected List<E> args;
	protected ParseOperation info;

	public ListCall(String name, List<E> args)
	{
		this.name = name;
		this.args = args;
	}

	public ListCall(String name, List<E> args, ParseOperation info)
	{
		this.name = name;
		this.args = args;
		this.info = info;
	}

	@Override
	public boolean equalsExpr(Expression other)
	{
		if (other instanceof ListCall)
			return isEqualTo((ListCall<?,?>) other);
		return false;
	}

	protected boolean isEqualTo(ListCall<?,?> that)
	{
		return name.equals(that.name) && (
				args==null ? that.args==null : args.equals(that.args)
		);
	}

	protected boolean isSimilarTo(ListCall<?,?> that)
	{
		return name.equals(that.name) && (
				args==null ? that.args==null : that.args!=null && ExpressionEquality.equalLists(args, that.args)
		);
	}

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof ListCall)
			return isEqualTo((ListCall<?,?>) other);
		return false;
	}

	@Override
	public int hashCode()
	{
		// The list hash is built from each element's hashCode and cached, so it goes stale if the
		// list changes afterwards.
		if (hash == 0)
			hash = name.hashCode() ^
					(args==null ? 0 : args.hashCode());

		return hash;
	}

	@Override
	public boolean isEquivalent(Expression other)
	{
		if (other instanceof ListCall)
			return isSimilarTo((ListCall<?,?>) other);
		return false;
	}

	@Override
	public String format2(boolean multiline)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(name);

		if (args != null)
		{
			sb.append("(");

			for (int i=0; i<args.size(); i++)
			{
				if (i>0)
					sb.append(", ");

				Expression arg = args.get(i);
				// Arguments at precedence 10 or below are bracketed: one at precedence 10 prints
				// as (x), one above 10 prints bare, and an empty list prints as name().
				if (arg.precedence()>10)
					sb.append(arg.format2(multiline));
				else
					sb.append("(").append(arg.format2(multiline)).append(")");
			}

			sb.append(")");
		}

		return sb.toString();
	}

	public String getName()
	{
		return name;
	}

	@Override
	public ParseOperation getParseInfo()
	{
		return info;
	}

	@Override
	public String toString()
	{
		return format2(false);
	}

	@Override
	public int precedence()
	{
		return 170;
	}
}
