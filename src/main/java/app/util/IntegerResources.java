package app.util;

/**
 * None of these fields is final, so any class can reassign them and none can serve as a switch
 * case label.
 */
abstract public class IntegerResources {

    public static int integerA = 2131034147;
    
    public static int integerB = 2131034148;
    
    public static int integerC = 2131034152;
    
    public static int integerD = 2131034156;
    
    public static int integerE = 2131034170;
    
    public static int integerF = 2131034171;
    
    public static int integerG = 2131034172;
    
    public static int integerH = 2131034345;
    
    public static int integerI = 2131034346;
    
    public static int integerJ = 2131034347;
    
    public static int integerK = 2131034363;
    
    public static int integerL = 2131034364;
    
    public static int integerM = 2131034367;
    
}
