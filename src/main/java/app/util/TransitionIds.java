package app.util;

/**
 * Fields are non-final statics, so any assignment changes the value for every reader.
 */
public abstract class TransitionIds {

    public static int attrIdA = 2130771998;
    public static int attrIdB = 2130772003;
    public static int attrIdC = 2130772004;
    public static int attrIdD = 2130772005;
    public static int attrIdE = 2130772008;
    public static int attrIdF = 2130772009;
    public static int attrIdG = 2130772010;
    public static int attrIdH = 2130772012;
}
