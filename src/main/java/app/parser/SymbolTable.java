/*
 * Builds the lookup table of calculator symbols and function names. At class initialization the
 * SYMBOLS initializer scans the class by reflection for public Token fields and enters each Token
 * under its text and under its unclaimed prefixes. The public constructor copies SYMBOLS, so
 * additions to a copy leave the shared table unchanged. Full texts always overwrite prefix
 * entries, while a prefix shared by several Tokens, and matching none of their full texts, goes to
 * whichever is loaded first.
 */
package app.parser;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * SymbolTable maps strings to Tokens. Each Token is stored under its
 * full text and under every prefix of that text that no earlier Token
 * has claimed, so a partly read name can already be looked up.
 */
public class SymbolTable extends HashMap<String, Token> {

    // Constants representing mathematical symbols
    public static final Token PLUS = new Token("+");
    public static final Token MINUS = new Token("-");
    public static final Token UNICODE_MINUS = new Token("\u2212");
    public static final Token DIVIDE = new Token("/");
    /**
     * The prefix "-" of this text is MINUS's own text, so "-" still maps to MINUS after loading.
     */
    public static final Token DIV_COLON = new Token("-:");
    public static final Token OBELUS = new Token("\u00f7");
    public static final Token TIMES = new Token("*");
    public static final Token POWER = new Token("^");
    public static final Token PERCENT = new Token("%");
    public static final Token FACTORIAL = new Token("!");

    public static final Token UNDERSCORE = new Token("_");
    public static final Token SPACE = new Token(" ");
    public static final Token NEWLINE = new Token("\n");
    /**
     * Its prefix "/" is DIVIDE's text, so "/" keeps mapping to DIVIDE whichever is loaded first.
     */
    public static final Token COMMENT = new Token("//");
    /**
     * A zero-length text has no prefixes, so addSymbol stores it once under that text.
     */
    public static final Token EMPTY = new Token("");

    /**
     * ">=", "<=" and "<>" have prefixes equal to the texts of GREATER or LESS. Full texts are put
     * unconditionally, so ">" and "<" end up mapped to GREATER and LESS in any load order.
     */
    public static final Token EQUALS = new Token("=", TokenType.RELATION);
    public static final Token GREATER = new Token(">", TokenType.RELATION);
    public static final Token LESS = new Token("<", TokenType.RELATION);
    public static final Token GREATER_EQUAL = new Token(">=", TokenType.RELATION);
    public static final Token LESS_EQUAL = new Token("<=", TokenType.RELATION);
    public static final Token NOT_EQUAL = new Token("<>", TokenType.RELATION);

    public static final Token LEFT_PAREN = new Token("(");
    public static final Token RIGHT_PAREN = new Token(")");
    public static final Token LEFT_BRACKET = new Token("[");
    public static final Token RIGHT_BRACKET = new Token("]");
    public static final Token LEFT_BRACE = new Token("{");
    public static final Token RIGHT_BRACE = new Token("}");
    public static final Token COMMA = new Token(",");

    /**
     * Keys are case-sensitive, so "i" and "Im" occupy separate entries, and IM's prefix "I"
     * differs from "i".
     */
    public static final Token IMAGINARY_UNIT = new Token("i");
    public static final Token RE = new Token("Re", TokenType.FUNCTION);
    public static final Token IM = new Token("Im", TokenType.FUNCTION);
    public static final Token CONJ = new Token("conj", TokenType.FUNCTION);
    public static final Token ARG = new Token("arg", TokenType.FUNCTION);

    public static final Token PI_WORD = new Token("pi");
    public static final Token PI_SYMBOL = new Token("\u03c0");
    public static final Token EULER = new Token("e", TokenType.VARIABLE);
    public static final Token DEGREE_SIGN = new Token("\u00b0");
    public static final Token INFINITY = new Token("\u221e");
    public static final Token ANGLE = new Token("\u2220");
    public static final Token PRIME = new Token("'");
    public static final Token PRIME_UNICODE = new Token("\u2032");
    public static final Token QUOTE = new Token("\"");
    public static final Token DOUBLE_PRIME = new Token("\u2033");
    public static final Token PARTIAL = new Token("\u2202");
    public static final Token INTEGRAL = new Token("\u222b");

    public static final Token SQRT = new Token("sqrt", TokenType.FUNCTION);
    public static final Token SQRT_SYMBOL = new Token("\u221a", TokenType.FUNCTION);
    public static final Token CBRT = new Token("cbrt", TokenType.FUNCTION);
    public static final Token ROOT = new Token("root");
    public static final Token LN = new Token("ln", TokenType.FUNCTION);
    public static final Token LOG = new Token("log");
    public static final Token LG = new Token("lg");
    public static final Token LIMIT = new Token("lim");
    public static final Token SIN = new Token("sin", TokenType.FUNCTION);
    public static final Token COS = new Token("cos", TokenType.FUNCTION);
    public static final Token TAN = new Token("tan", TokenType.FUNCTION);
    public static final Token CSC = new Token("csc", TokenType.FUNCTION);
    public static final Token SEC = new Token("sec", TokenType.FUNCTION);
    public static final Token COT = new Token("cot", TokenType.FUNCTION);
    /**
     * These names share the prefixes "ar", "arc" and "arcs", which are no Token's full text. Those
     * keys therefore go to whichever field getFields returns first, so "arcs" alone may resolve to
     * ARCSIN, ARCSEC or ARCSCH.
     */
    public static final Token ARCSIN = new Token("arcsin", TokenType.FUNCTION);
    public static final Token ARCCOS = new Token("arccos", TokenType.FUNCTION);
    public static final Token ARCTAN = new Token("arctan", TokenType.FUNCTION);
    public static final Token ARCCSC = new Token("arccsc", TokenType.FUNCTION);
    public static final Token ARCSEC = new Token("arcsec", TokenType.FUNCTION);
    public static final Token ARCCOT = new Token("arccot", TokenType.FUNCTION);
    public static final Token DMS = new Token("dms", TokenType.FUNCTION);
    public static final Token DEG = new Token("deg", TokenType.FUNCTION);
    public static final Token RAD = new Token("rad", TokenType.FUNCTION);
    /**
     * Each text here adds "h" to the full text of a Token above, such as "sinh" over "sin". Those
     * shorter keys keep their own Tokens, so four characters are needed to reach these.
     */
    public static final Token SINH = new Token("sinh", TokenType.FUNCTION);
    public static final Token COSH = new Token("cosh", TokenType.FUNCTION);
    public static final Token TANH = new Token("tanh", TokenType.FUNCTION);
    public static final Token CSCH = new Token("csch", TokenType.FUNCTION);
    public static final Token SECH = new Token("sech", TokenType.FUNCTION);
    public static final Token COTH = new Token("coth", TokenType.FUNCTION);
    public static final Token ARSINH = new Token("arsinh", TokenType.FUNCTION);
    public static final Token ARCOSH = new Token("arcosh", TokenType.FUNCTION);
    public static final Token ARTANH = new Token("artanh", TokenType.FUNCTION);
    public static final Token ARCSCH = new Token("arcsch", TokenType.FUNCTION);
    public static final Token ARSECH = new Token("arsech", TokenType.FUNCTION);
    public static final Token ARCOTH = new Token("arcoth", TokenType.FUNCTION);

    public static final Token GAMMA = new Token("gamma", TokenType.FUNCTION);
    public static final Token DIGAMMA = new Token("digamma", TokenType.FUNCTION);
    /**
     * Its prefix "ln" stays with LN, while "lng" through "lngamm" lead only to LNGAMMA.
     */
    public static final Token LNGAMMA = new Token("lngamma", TokenType.FUNCTION);
    public static final Token LN_GAMMA_SYMBOL = new Token("ln\u0393", TokenType.FUNCTION);
    public static final Token ABS = new Token("abs", TokenType.FUNCTION);
    public static final Token SGN = new Token("sgn", TokenType.FUNCTION);
    public static final Token NORM = new Token("norm");
    public static final Token ROUND = new Token("round");
    public static final Token FLOOR = new Token("floor", TokenType.FUNCTION);
    public static final Token CEIL = new Token("ceil", TokenType.FUNCTION);
    public static final Token TRUNC = new Token("trunc", TokenType.FUNCTION);
    public static final Token FRAC = new Token("frac", TokenType.FUNCTION);

    public static final Token DET = new Token("det");
    public static final Token TR = new Token("tr");
    public static final Token ADJ = new Token("adj");
    public static final Token DOT = new Token("\u00b7");
    public static final Token RANK = new Token("rank");
    public static final Token IDENTITY = new Token("identity");
    public static final Token EIGENVALUE = new Token("eigenvalue");

    public static final Token NCR = new Token("nCr");
    public static final Token NPR = new Token("nPr");
    public static final Token GCD = new Token("gcd");
    public static final Token LCM = new Token("lcm");
    public static final Token MOD = new Token("mod");

    public static final Token MIN = new Token("min");
    public static final Token MAX = new Token("max");
    public static final Token SUM = new Token("sum");
    public static final Token LENGTH = new Token("length");
    public static final Token SORT = new Token("sort");
    public static final Token AVG = new Token("avg");
    /**
     * "me" is a prefix of both "mean" and "median" and no full text, so its entry depends on load
     * order; "mea" and "med" are unique.
     */
    public static final Token MEAN = new Token("mean");
    public static final Token MEDIAN = new Token("median");
    /**
     * "mod", MOD's text, is a prefix of "mode" and stays with MOD.
     */
    public static final Token MODE = new Token("mode");
    public static final Token VAR = new Token("var");
    /**
     * Each P-suffixed name extends another Token's full text ("var", "stdev", "cov", "corr"), so
     * those shorter keys keep their own Tokens.
     */
    public static final Token VARP = new Token("varp");
    public static final Token STDEV = new Token("stdev");
    public static final Token STDEVP = new Token("stdevp");
    public static final Token COV = new Token("cov");
    public static final Token COVP = new Token("covp");
    public static final Token CORR = new Token("corr");
    public static final Token CORRP = new Token("corrp");
    public static final Token QUANTILE = new Token("quantile");

    public static final Token BIN = new Token("bin", TokenType.FUNCTION);
    public static final Token OCT = new Token("oct", TokenType.FUNCTION);
    /**
     * "de" is shared by "dec", "deg" and "det" and is no full text, so its entry depends on load
     * order.
     */
    public static final Token DEC = new Token("dec", TokenType.FUNCTION);
    public static final Token HEX = new Token("hex", TokenType.FUNCTION);

    public static final Token ANS = new Token("Ans");
    public static final Token SIGMA = new Token("\u03a3");
    public static final Token PI_CAPITAL = new Token("\u03a0");
    public static final Token GAMMA_CAPITAL = new Token("\u0393");
    public static final Token PSI = new Token("\u03c8");

    // SYMBOLS holds each Token in this class
    // Initialized after all Tokens above
    public static final SymbolTable SYMBOLS = new SymbolTable(SymbolTable.class);
    /**
     * Initialize the SymbolTable as a copy of SYMBOLS.
     */
    public SymbolTable() {
        // HashMap's copy constructor puts the mappings into a new table, so later puts here leave
        // SYMBOLS unchanged while the Token objects themselves are shared.
        super(SYMBOLS);
    }
    /**
     * Search this class for Types SymbolTable will recognize. Add each one via addSymbol().
     * @see app.parser.SymbolTable#addSymbol
     */
    private SymbolTable(Class<SymbolTable> delegate) {
        // Its only caller is the SYMBOLS initializer, which runs after every Token field above has
        // its value.
        loadSymbols(delegate);
    }
    /**
     * Search the given class for public Token fields and add each one.
     * @param delegate This class for app.parser.SymbolTable
     */
    private void loadSymbols(Class<SymbolTable> delegate) {
        try {
            // getFields returns public fields only and specifies no order, so the owner of a
            // shared prefix follows the order the runtime returns.
            Field[] fields = delegate.getFields();
            for(Field f : fields) {
                // Exact type match: only fields declared as Token pass, so SYMBOLS itself, typed
                // SymbolTable and still null here, is skipped.
                if(f.getType() == Token.class) {
                    // The receiver is null because the Token fields are static.
                    addSymbol((Token)f.get(null));
                }
            }
        } catch (IllegalArgumentException|IllegalAccessException e) {
            // A failure is only printed: the loop stops and SYMBOLS keeps just the Tokens added
            // before it.
            e.printStackTrace();
        }
    }
    /**
     * Map the Token's text to the Token. If the text is longer than one character,
     * also map each of its prefixes that is not already a key.
     * @param token Symbol
     */
    void addSymbol(Token token) {
        String name = token.getText();
        // Example: "sin" has three characters, so "s" and "si" are tried as prefixes before "sin"
        // itself is put.
        final int numChars = name.length();
        if(numChars > 1) {
            for(int j = 1; j < name.length(); ++j) {
                String section = name.substring(0, j);
                // If SINH is loaded before SQRT, "s" maps to SINH and SQRT's pass leaves it there.
                if(!containsKey(section)) {
                    put(section, token);
                }
            }
        }
        // Put without a check, so a full text overwrites any prefix entry. If SINH is loaded
        // before SIN, "sin" first maps to SINH and this line then gives it to SIN.
        put(name, token);
    }

}
