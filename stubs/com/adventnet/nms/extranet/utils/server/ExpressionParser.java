// Stand-in for the vendor framework's expression evaluator: arithmetic expressions (+ - * / %
// ^, parentheses, unary minus) over numbers and variables ($id or names), turned into postfix
// form and evaluated with the values of the variables table.
package com.adventnet.nms.extranet.utils.server;

import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExpressionParser
{
    private Hashtable variables = new Hashtable();

    /**
     * @return the expression in postfix form, tokens separated by blanks ("~" is unary minus);
     * the variables found are put in the variables table with an empty value
     */
    public String convertToPostFix(String expr)
    {
        Vector tokens = tokenize(expr);
        StringBuffer out = new StringBuffer();
        Stack ops = new Stack();
        String prev = null;
        for (int i = 0; i < tokens.size(); i++)
        {
            String t = (String) tokens.elementAt(i);
            if (t.equals("("))
            {
                ops.push(t);
            }
            else if (t.equals(")"))
            {
                while (!ops.isEmpty() && !ops.peek().equals("("))
                {
                    out.append(ops.pop()).append(' ');
                }
                if (!ops.isEmpty())
                {
                    ops.pop();
                }
            }
            else if (isOperator(t))
            {
                String op = t;
                if (t.equals("-") && (prev == null || isOperator(prev) || prev.equals("(")))
                {
                    op = "~";
                }
                while (!ops.isEmpty() && !ops.peek().equals("(") && higher((String) ops.peek(), op))
                {
                    out.append(ops.pop()).append(' ');
                }
                ops.push(op);
            }
            else
            {
                if (!isNumber(t) && !variables.containsKey(t))
                {
                    variables.put(t, "");
                }
                out.append(t).append(' ');
            }
            prev = t;
        }
        while (!ops.isEmpty())
        {
            out.append(ops.pop()).append(' ');
        }
        return out.toString().trim();
    }

    public Hashtable getVariablesHash()
    {
        return variables;
    }

    public void setVariablesHash(Hashtable variables)
    {
        this.variables = (variables != null) ? variables : new Hashtable();
    }

    /**
     * @return the value of the postfix expression
     * @throws NumberFormatException when a variable has no numeric value
     */
    public double evaluateExpr(String postfix)
    {
        Stack stack = new Stack();
        StringTokenizer st = new StringTokenizer(postfix);
        while (st.hasMoreTokens())
        {
            String t = st.nextToken();
            if (t.equals("~"))
            {
                stack.push(Double.valueOf(-((Double) stack.pop()).doubleValue()));
            }
            else if (isOperator(t))
            {
                double b = ((Double) stack.pop()).doubleValue();
                double a = ((Double) stack.pop()).doubleValue();
                double r;
                switch (t.charAt(0))
                {
                    case '+': r = a + b; break;
                    case '-': r = a - b; break;
                    case '*': r = a * b; break;
                    case '/': r = a / b; break;
                    case '%': r = a % b; break;
                    default: r = Math.pow(a, b);
                }
                stack.push(Double.valueOf(r));
            }
            else if (isNumber(t))
            {
                stack.push(Double.valueOf(t));
            }
            else
            {
                Object v = variables.get(t);
                stack.push(Double.valueOf(String.valueOf(v).trim()));
            }
        }
        return ((Double) stack.pop()).doubleValue();
    }

    private static Vector tokenize(String expr)
    {
        Vector tokens = new Vector();
        int i = 0;
        while (i < expr.length())
        {
            char c = expr.charAt(i);
            if (Character.isWhitespace(c))
            {
                i++;
            }
            else if ("+-*/%^()".indexOf(c) != -1)
            {
                tokens.addElement(String.valueOf(c));
                i++;
            }
            else
            {
                int j = i;
                while (j < expr.length() && !Character.isWhitespace(expr.charAt(j)) && "+-*/%^()".indexOf(expr.charAt(j)) == -1)
                {
                    j++;
                }
                tokens.addElement(expr.substring(i, j));
                i = j;
            }
        }
        return tokens;
    }

    private static boolean isOperator(String t)
    {
        return t.length() == 1 && "+-*/%^".indexOf(t.charAt(0)) != -1;
    }

    private static boolean isNumber(String t)
    {
        try
        {
            Double.parseDouble(t);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    private static int precedence(String op)
    {
        if (op.equals("^")) return 4;
        if (op.equals("~")) return 3;
        if (op.equals("*") || op.equals("/") || op.equals("%")) return 2;
        return 1;
    }

    /**
     * @return whether the stacked operator is applied before the new one
     */
    private static boolean higher(String stacked, String op)
    {
        int a = precedence(stacked);
        int b = precedence(op);
        if (op.equals("^") || op.equals("~"))
        {
            return a > b;
        }
        return a >= b;
    }
}
