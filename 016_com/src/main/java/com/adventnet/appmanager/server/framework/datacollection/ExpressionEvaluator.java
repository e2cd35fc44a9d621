/*
 * Evaluates an arithmetic expression whose operands are numbers and WMI attribute names, with
 * attribute values read from a remote host. convert_toPostFix turns the infix text into postfix
 * tokens using an operator stack. getVariables and getNonRepeatedVariables pick out the distinct
 * attribute names, and getNRVariableValues fetches one value per name through getValueForAttribute
 * and WMIDataCollector. EvaluateExp then runs the postfix tokens on an operand stack, matching
 * each name to its value by position in the two lists. The result is rounded to two decimals, or
 * is -1 when no values could be fetched.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.nms.poll.PolledData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExpressionEvaluator
{
    /**
     * Operands go straight to the output; operators wait on the stack until an operator of equal
     * or lower priority arrives. For "a+b*2" the output is a b 2 * +. The '+' stays stacked when
     * '*' arrives because 2 < 3, and the '#' end marker then flushes '*' and '+'.
     */
    public Vector convert_toPostFix( String expression)
    {
        Vector out = new Vector();
        Stack oper= new Stack();
        // '#' marks the stack bottom with priority 0, so the priority loops stop at it.
        oper.push( "#");
        String opr = "";
        String gettok = "";
        boolean negative_number = false;
        boolean first_token = true;
        boolean prev_oper = false;
        boolean scan = false;
        // The appended '#' gives a final token that empties the stack and ends the do-while loop.
        // Delimiters are returned as tokens, so each operator is seen on its own.
        StringTokenizer st= new StringTokenizer( expression+"#", "+-*/^%()<>|:#,", true);
        do
        {
            // Trimming turns the spaces around delimiters into empty tokens, which are skipped.
            gettok= st.nextToken().trim();
            if( gettok.length() == 0)
                continue;
            if( bi_oper( gettok))
            {
                // The top is popped first so that the sign check can push it back unchanged.
                opr= (String)oper.pop();
                // A '-' at the start, right after '(' or right after another binary operator is a
                // sign, not subtraction. The flag rewrites the next operand as 0 x -, so "-4+a"
                // becomes 0 4 - a +.
                if ( gettok.equals( "-") && ( scan || prev_oper || first_token))   // In EXPRESSION   (-4)
                {
                    negative_number = true;
                    prev_oper = false;
                    scan = false;
                    first_token = false;
                    oper.push( opr);
                    continue;
                }
                // Equal priority also pops, which makes operators left-associative: "a-b-c" gives
                // a b - c -.
                while( priority( opr) >= priority( gettok))
                {
                    out.addElement( opr);
                    opr= (String)oper.pop();
                }
                oper.push( opr);
                // A comma only flushes stacked operators of priority 1 or more and is never
                // pushed, so it never reaches the output.
                if ( !gettok.equals( ","))
                {
                    oper.push( gettok);
                }
                prev_oper = true;
                scan = false;
            }
            else if ( unary_oper( gettok))
            {
                // 'sum' is pushed without flushing anything; its priority of 7 makes it pop ahead
                // of any operator that arrives later.
                oper.push( gettok);
                scan = prev_oper = false;
            }
            else if ( spl_oper( gettok))
            {
                // max and min first flush any stacked operators of priority 6 or more, then are
                // pushed.
                opr= (String)oper.pop();
                while( priority( opr) >= priority( gettok))
                {
                    out.addElement( opr);
                    opr= (String)oper.pop();
                }
                oper.push( opr);
                oper.push( gettok);
                scan = prev_oper = false;
            }
            else if ( gettok.equals( "("))
            {
                // A sign before a parenthesis becomes a 0 in the output plus a '-' stacked under
                // the '(', so "-(a)" yields 0 a -.
                if ( negative_number)
                {
                    out.addElement( "0");
                    oper.push( "-");
                    negative_number = false;
                }
                oper.push( gettok);
                prev_oper = false;
                scan = true;
            }
            else if ( gettok.equals( ")"))
            {
                // Pops operators to the output up to the matching '(', which is dropped rather
                // than output.
                opr= (String)oper.pop();
                while ( !opr.equals( "("))
                {
                    out.addElement( opr);
                    opr= (String)oper.pop();
                }
                scan = prev_oper = false;
            }
            else if ( gettok.equals( "#"))
            {
                // End marker: every remaining operator is output in stack order.
                opr= (String)oper.pop();
                while ( !opr.equals( "#"))
                {
                    out.addElement( opr);
                    opr= (String)oper.pop();
                }
                scan = prev_oper = false;
            }
            else                                           //IF OPERAND
            {
                if (negative_number)						// IN EXPRESSION (-4)
                {
                    out.addElement( "0");
                    out.addElement( gettok);
                    out.addElement( "-");
                    negative_number = false;
                }
                else
                    out.addElement( gettok);
                scan = prev_oper = false;
            }
            first_token = false;
        }
        while ( !gettok.equals( "#"));
        return out;
    }
    /**
     * Prints only the message text to standard output; priority calls it for unknown tokens.
     */
    public void err_msg( String err, Object inp[])
    {
        System.out.println( err);
    }
    private boolean bi_oper( String token) //Binary operators
    {
        String oprs ="+-*/^%<>|:,";
        if( oprs.indexOf( token) > -1)
            return true;
        else
            return false;
    }
    private boolean unary_oper( String token) //Unary operators
    {
        if( token.equals( "sum"))
            return true;
        else
            return false;
    }
    private boolean spl_oper( String token) //Intervalwise operators
    {
        if( token.equals( "max"))
            return true;
        else if( token.equals( "min"))
            return true;
        else
            return false;
    }
    public boolean oper( String str) //Operator
    {
        if( bi_oper( str))
            return true;
        else if ( spl_oper( str))
            return true;
        else
            return false;
    }
    /**
     * Priorities from highest to lowest: sum 7; max and min 6; < and > 5; ^, | and : 4; *, / and %
     * 3; + and - 2; comma 1; brackets and '#' 0. Any other token prints an error and is treated as
     * 0.
     */
    private int priority( String token)
    {
        if( token.equals( "sum"))
            return 7;
        else if( token.equals( "max"))
            return 6;
        else if( token.equals( "min"))
            return 6;
        else if( token.equals( "<"))
            return 5;
        else if( token.equals( ">"))
            return 5;
        else if( token.equals( "^"))
            return 4;
        else if( token.equals( "|"))
            return 4;
        else if( token.equals( ":"))
            return 4;
        else if( token.equals( "*"))
            return 3;
        else if( token.equals( "/"))
            return 3;
        else if( token.equals( "%"))
            return 3;
        else if( token.equals( "+"))
            return 2;
        else if( token.equals( "-"))
            return 2;
        else if( token.equals( ","))
            return 1;
        else if( token.equals( ")") || token.equals( "#") || token.equals( "("))
            return 0;
        else
        {
            Object args[]={ token };
            err_msg( "{0} is invalid operator symbol", args );
        }
        return 0;
    }
    /**
     * Uses wmiget.vbs as the script file name.
     */
    public double EvaluateExp(String Expression, String WmiClass, String WmiCondition,Properties props)
    {
        double ExpValue=EvaluateExp(Expression,WmiClass,WmiCondition,props,"wmiget.vbs");
        return ExpValue;
    }
    
    public double EvaluateExp(String Expression, String WmiClass, String WmiCondition,Properties props,String filename)
    {
        
        /* -1 will be returned for the empty DataSet */
        double FinalResult=-1;
        Stack operandStack=new Stack();
        Vector ExpPostFix=convert_toPostFix(Expression);
        // The postfix tokens are joined into a space-separated string so they can be tokenized
        // again on whitespace.
        String PostFixString=getExpPostFixAsString(ExpPostFix);
        StringTokenizer s=new StringTokenizer(PostFixString);
        ArrayList variableList =getVariables(ExpPostFix);
        ArrayList NRVariables=getNonRepeatedVariables(variableList);
        // All values are fetched before evaluation starts. If any attribute is unreadable, the
        // list comes back empty and the method returns -1 without evaluating.
        ArrayList NRVariableValues=getNRVariableValues(NRVariables,WmiClass,WmiCondition,props,filename);
        
        if(NRVariableValues.size()>0)
        {
            while (s.hasMoreTokens())
            {
                
                String symbol=s.nextToken();
                if(isNumber(symbol))
                {
                    Double operandvalue=Double.parseDouble(symbol);
                    operandStack.push(operandvalue);
                }
                // Only non-numeric tokens longer than one character are looked up, at the index
                // they hold in NRVariables. A one-character name matches none of the branches and
                // pushes nothing.
                if(symbol.length()>1)
                {
                    if(!isNumber(symbol))
                    {
                        
                        int PosOfVariable = NRVariables.indexOf(symbol);
                        Double operandvalue = (Double)NRVariableValues.get(PosOfVariable);
                        operandStack.push(operandvalue);
                    }
                }
                // Operands come off the stack in reverse order: for postfix "10 4 -", op2 is 4 and
                // op1 is 10, giving 6. < and > push 1.0 for true and 0.0 for false. '|', ':' and
                // ',' have no case, so they push 0.0.
                if(isOperator(symbol)==true)
                {
                    
                    Double op2=((Double)operandStack.pop()).doubleValue();
                    Double op1=((Double)operandStack.pop()).doubleValue();
                    Double result=0.0;
                    switch(symbol.charAt(0)) {
                    case  '+' :
                        result=op1+op2;
                        break;
                    case  '-' :
                        result=op1-op2;
                        break;
                    case  '*' :
                        result=op1*op2;
                        break;
                    case  '/' :
                        result=op1/op2;
                        break;
                    case  '%' :
                        result=op1%op2;
                        break;
                    case  '^' :
                        result=Math.pow(op1,op2);
                        break;
                    case  '<' :
                        result=(op1<op2) ? 1.0 : 0.0;
                        break;
                    case  '>' :
                        result=(op1>op2) ? 1.0 : 0.0;
                        break;
                    }
                    Double operandvalue=new Double(result.doubleValue());
                    operandStack.push(operandvalue);
                }
            }
            // The last value left on the stack is the result, rounded to two places: 3.14159
            // becomes 314.159, rounds to 314, and gives 3.14.
            FinalResult=((Double)operandStack.pop()).doubleValue();
            FinalResult=Math.round(FinalResult*100)/100.0;
        }
        
        return FinalResult;
    }
    
    
    /**
     * Every token is followed by one space, including the last one.
     */
    public String getExpPostFixAsString(Vector expressionPostFix)
    {
        StringBuilder Str = new StringBuilder();
        for(int i=0;i<expressionPostFix.size();i++)
            Str.append(expressionPostFix.elementAt(i)+" ");
        return Str.toString();
    }
    
    /**
     * Collects names in order, keeping repeats. It leaves out numbers, binary operators, max, min
     * and any name that begins with '$'.
     */
    public ArrayList getVariables(Vector postFixVect)
    {
        ArrayList variAl =new ArrayList();
        Enumeration enu=postFixVect.elements();
        while(enu.hasMoreElements())
        {
            String ele=(String)enu.nextElement();
            if(!isNumber(ele) && !oper(ele))
            {
                if(!ele.startsWith("$"))
                    variAl.add(ele);
            }
        }
        return variAl;
    }
    
    
    /**
     * Keeps the first occurrence of each name in its original order: for a, b, a it returns a, b.
     */
    public ArrayList getNonRepeatedVariables(ArrayList varList)
    {
        ArrayList NrVarList=new ArrayList();
        for(int i=0;i<varList.size();i++)
        {
            String key=(String)varList.get(i);
            if(!NrVarList.contains(key))
            {
                NrVarList.add(key);
            }
        }
        return NrVarList;
    }
    public ArrayList getNRVariableValues(ArrayList NRVariables,String WmiClass,String WmiCondition,Properties props)
    {
        ArrayList varvalues=getNRVariableValues(NRVariables,WmiClass,WmiCondition,props,"wmiget.vbs");
        return varvalues;
    }
    
    /**
     * Returns one Double per name, in the same order as the names. Any value that does not parse
     * as a number clears the list and returns it empty; this includes the "-" returned for a
     * missing attribute. EvaluateExp treats an empty list as no data.
     */
    public ArrayList getNRVariableValues(ArrayList NRVariables,String WmiClass,String WmiCondition,Properties props,String filename)
    {
        ArrayList VarValueList=new ArrayList();
        Double VariableValue;
        
        
        for(int j=0;j<NRVariables.size();j++)
        {
            String wmiAttr=(String)NRVariables.get(j);
            if(wmiAttr.equals("$DELTA_TIME"))
            {
                Vector wmiVect=null;
                Enumeration pdEnu=wmiVect.elements();
                PolledData pd=(PolledData)pdEnu.nextElement();
                long prevtime=pd.getLastTimeValue();
                long currenttime=System.currentTimeMillis();
                // Integer division truncates to whole seconds: 125900 ms gives 125.
                long deltatime=(currenttime-prevtime)/1000;
                try
                {
                    VariableValue=Double.parseDouble(String.valueOf(deltatime));
                    VarValueList.add(VariableValue);
                }
                catch(Exception e)
                {
                }
            }
            else
            {
                try
                {
                    VariableValue=Double.parseDouble(getValueForAttribute(wmiAttr,WmiClass,WmiCondition,props,filename));
                    VarValueList.add(VariableValue);
                }
                catch(Exception e)
                {
                    VarValueList.clear();
                    return VarValueList;
                }
            }
            
        }
        return VarValueList;
    }
    
    public String getValueForAttribute(String WmiAttribute,String WmiClass,String WmiCondition,Properties props)
    {
        
        String attrVal=getValueForAttribute(WmiAttribute,WmiClass,WmiCondition,props,"wmiget.vbs");
        return attrVal;
    }
    
    /**
     * Reads HostName, UserName and Password from props and builds a query of the form Select attr
     * From class Where condition. The Where part is added only when a condition is given. With
     * cookwmiget.vbs the leading "Select " is left off.
     */
    public String getValueForAttribute(String WmiAttribute,String WmiClass,String WmiCondition,Properties props,String filename)
    {
        WMIDataCollector wl=new WMIDataCollector();
        
        
        String host = props.getProperty("HostName");
        String username=props.getProperty("UserName");
        String password=props.getProperty("Password");
        
        
        String value="";
        String wmiquery="";
        if(WmiCondition != null )
        {
            if(filename.equals("cookwmiget.vbs"))
            {
                wmiquery=WmiAttribute+" From "+WmiClass+" Where "+WmiCondition;
            }
            else
            {
                wmiquery="Select "+WmiAttribute+" From "+WmiClass+" Where "+WmiCondition;
            }
        }
        else
        {
            if(filename.equals("cookwmiget.vbs"))
            {
                wmiquery=WmiAttribute+" From "+WmiClass;
            }
            else
            {
                wmiquery="Select "+WmiAttribute+" From "+WmiClass;
            }
        }
        Properties output=wl.getData(host,username,password,wmiquery,new Vector(),filename,true);
        if((output.get("ErrorMsg"))!=null)
        {
            System.out.println("EEEEEEEEEEEEEEEEEeRRRRRRRORRRRRR");
            value=(String)output.get("ErrorMsg");
        }
        try
        {
            // The result is the output property named after the attribute, or "-" when there is
            // none. This assignment replaces any error text taken just above.
            value=(output.getProperty(WmiAttribute) != null ) ? output.getProperty(WmiAttribute) : "-" ;
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        
        return value;
        
    }
    
    /**
     * Counts as a number any text that Double.parseDouble accepts, such as "1e3" or "NaN".
     */
    private boolean isNumber(String ele)
    {
        try
        {
            Double.parseDouble(ele);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }
    /**
     * Uses the same character set and indexOf test as bi_oper.
     */
    private boolean isOperator(String ele)
    {
        String oprs = "+-*/^%<>|:,";
        if(oprs.indexOf(ele)>-1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Runs a Select Name query on the class and returns "yes" when the output holds a Name
     * property, otherwise "no". The where clause is always added, with the condition text as
     * given.
     */
    public String confirmAvailability(String WmiClass,String WmiCondition,Properties props)
    {
        String host = props.getProperty("HostName");
        String username=props.getProperty("UserName");
        String password=props.getProperty("Password");
        String key="Name";
        String wmiquery="select "+key +" from "+ WmiClass +" where "+WmiCondition;
        
        WMIDataCollector wl=new WMIDataCollector();
        Properties output=wl.getData(host,username,password,wmiquery,new Vector(),"wmiget.vbs");
        String value=(output.getProperty(key)!=null) ? "yes" : "no";
        return value;
    }
    
    /**
     * Command-line driver. args supply the host, user name and password. The expression, WMI class
     * and condition are then read from standard input, and the postfix form and computed value are
     * printed.
     */
    public static void main(String args[])
    {
        Properties props=new Properties();
        props.setProperty("HostName",args[0]);
        props.setProperty("UserName",args[1]);
        props.setProperty("Password",args[2]);
        
        String Expr=null;
        String WmiClass=null;
        String WmiCond=null;
        double val;
        try
        {
            System.out.println("Enter the Expression Here:");
            BufferedReader br=new BufferedReader(new InputStreamReader(System.in));
            Expr=br.readLine();
            
            System.out.println("Enter the WMI-CLASS Here:");
            BufferedReader br1=new BufferedReader(new InputStreamReader(System.in));
            WmiClass=br1.readLine();
            
            System.out.println("Enter the WMI-Condition Here:");
            BufferedReader br2=new BufferedReader(new InputStreamReader(System.in));
            WmiCond = br2.readLine();
        }
        catch(Exception e)
        {
            System.out.println("Error:"+e);
        }
        ExpressionEvaluator ee=new ExpressionEvaluator();
        
        
        Vector pf=ee.convert_toPostFix(Expr);
        String pfString=ee.getExpPostFixAsString(pf);
        System.out.println("Post fix form "+pfString);
        val=ee.EvaluateExp(Expr,WmiClass,WmiCond,props);
        System.out.println("value of"+Expr+"="+val);
        
    }
    
}
