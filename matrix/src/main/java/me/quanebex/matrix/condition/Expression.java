package me.quanebex.matrix.condition;

/**
 * A condition of a conditional command, once its placeholders are replaced by numbers: numbers joined by
 * + - * /, compared with < <= > >= == !=, and the comparisons joined by && and || (with ! and parentheses).
 * For example {@code 120000.0 > 60000 && 3 != 4}.
 */
public class Expression {
    private final String text;
    private int position;
    private final boolean value;

    public Expression(String text) {
        this.text = text;
        Object result = parseOr();
        skipSpaces();
        if (position < text.length()) {
            throw new ParseException("Unexpected '" + text.charAt(position) + "' at " + position + " in " + text);
        }
        if (!(result instanceof Boolean)) {
            throw new ParseException("Not a condition: " + text);
        }
        value = (Boolean) result;
    }

    public boolean evaluate() {
        return value;
    }

    private Object parseOr() {
        Object left = parseAnd();
        while (take("||")) {
            boolean right = asBoolean(parseAnd());
            left = asBoolean(left) || right;
        }
        return left;
    }

    private Object parseAnd() {
        Object left = parseComparison();
        while (take("&&")) {
            boolean right = asBoolean(parseComparison());
            left = asBoolean(left) && right;
        }
        return left;
    }

    private Object parseComparison() {
        Object left = parseSum();
        for (String operator : new String[] {"<=", ">=", "==", "!=", "<", ">"}) {
            if (take(operator)) {
                double a = asNumber(left);
                double b = asNumber(parseSum());
                switch (operator) {
                    case "<=":
                        return a <= b;
                    case ">=":
                        return a >= b;
                    case "==":
                        return a == b;
                    case "!=":
                        return a != b;
                    case "<":
                        return a < b;
                    default:
                        return a > b;
                }
            }
        }
        return left;
    }

    private Object parseSum() {
        Object left = parseProduct();
        while (true) {
            if (take("+")) {
                left = asNumber(left) + asNumber(parseProduct());
            } else if (peekMinus()) {
                position++;
                left = asNumber(left) - asNumber(parseProduct());
            } else {
                return left;
            }
        }
    }

    private Object parseProduct() {
        Object left = parseUnary();
        while (true) {
            if (take("*")) {
                left = asNumber(left) * asNumber(parseUnary());
            } else if (take("/")) {
                left = asNumber(left) / asNumber(parseUnary());
            } else {
                return left;
            }
        }
    }

    private Object parseUnary() {
        if (take("!") ) {
            return !asBoolean(parseUnary());
        }
        if (take("-")) {
            return -asNumber(parseUnary());
        }
        if (take("(")) {
            Object inner = parseOr();
            if (!take(")")) {
                throw new ParseException("Missing ')' at " + position + " in " + text);
            }
            return inner;
        }
        if (take("true")) {
            return true;
        }
        if (take("false")) {
            return false;
        }
        skipSpaces();
        int start = position;
        while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.'
                || text.charAt(position) == 'E' || (position > start && text.charAt(position - 1) == 'E' && text.charAt(position) == '-'))) {
            position++;
        }
        if (start == position) {
            throw new ParseException("A number was expected at " + position + " in " + text);
        }
        try {
            return Double.parseDouble(text.substring(start, position));
        } catch (NumberFormatException e) {
            throw new ParseException("Not a number: " + text.substring(start, position));
        }
    }

    private boolean peekMinus() {
        skipSpaces();
        return position < text.length() && text.charAt(position) == '-';
    }

    private boolean take(String token) {
        skipSpaces();
        if (text.startsWith(token, position)) {
            position += token.length();
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
    }

    private double asNumber(Object value) {
        if (!(value instanceof Double)) {
            throw new ParseException("A number was expected in " + text);
        }
        return (Double) value;
    }

    private boolean asBoolean(Object value) {
        if (!(value instanceof Boolean)) {
            throw new ParseException("A condition was expected in " + text);
        }
        return (Boolean) value;
    }

    /** The text is no expression this class reads. */
    public static class ParseException extends RuntimeException {
        public ParseException(String message) {
            super(message);
        }
    }
}
