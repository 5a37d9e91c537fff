package app.util;

/**
 * Every field is public static and not final, so any class may reassign it and readers always see
 * the current value.
 */
public abstract class ResourceIds {
    /**
     * Not being compile-time constants, these cannot serve as case labels in a switch; compare
     * them with if instead.
     */
    public static int resourceIdA = 2131820740;
    public static int resourceIdB = 2131820741;
    public static int resourceIdC = 2131820742;
    public static int resourceIdD = 2131820743;
    public static int resourceIdE = 2131820746;
    public static int resourceIdF = 2131820747;
    public static int resourceIdG = 2131820748;
    public static int resourceIdH = 2131820749;
    public static int resourceIdI = 2131820750;
    public static int resourceIdJ = 2131820751;
    public static int resourceIdK = 2131820753;
    public static int resourceIdL = 2131820754;
    public static int resourceIdM = 2131820755;
    public static int resourceIdN = 2131820756;
    public static int resourceIdO = 2131820757;
    public static int resourceIdP = 2131820758;
    public static int resourceIdQ = 2131820759;
    public static int resourceIdR = 2131820760;
    public static int resourceIdS = 2131820762;
    public static int resourceIdT = 2131820764;

    public static int resourceIdU = 2131820765;
    public static int resourceIdV = 2131820766;
    public static int resourceIdW = 2131820776;
    public static int resourceIdX = 2131820780;
    public static int resourceIdY = 2131820788;
    public static int resourceIdZ = 2131820790;
    /**
     * Within each group the values rise down the list but skip numbers, so no id can be derived
     * from its neighbour by adding one.
     */
    public static int resourceIdSmallA = 2131820577;
    public static int resourceIdSmallB = 2131820578;
    public static int resourceIdSmallC = 2131820579;
    public static int resourceIdSmallD = 2131820581;
    public static int resourceIdSmallE = 2131820582;
    public static int resourceIdSmallF = 2131820592;
    public static int resourceIdSmallG = 2131820593;
    public static int resourceIdSmallH = 2131820595;
    public static int resourceIdSmallI = 2131820598;
    public static int resourceIdSmallJ = 2131820618;
    public static int resourceIdSmallK = 2131820620;
    public static int resourceIdSmallL = 2131820621;
    public static int resourceIdSmallM = 2131820622;
    public static int resourceIdSmallN = 2131820623;
    public static int resourceIdSmallO = 2131820624;
    public static int resourceIdSmallP = 2131820625;
    public static int resourceIdSmallQ = 2131820634;
    public static int resourceIdSmallR = 2131820641;
    public static int resourceIdSmallS = 2131820644;
    public static int resourceIdSmallT = 2131820647;
    public static int resourceIdSmallU = 2131820648;
    public static int resourceIdSmallV = 2131820705;
    public static int resourceIdSmallW = 2131820721;
    public static int resourceIdSmallX = 2131820733;
    public static int resourceIdSmallY = 2131820735;
    public static int resourceIdSmallZ = 2131820736;
    public static int resourceIdSmallA0 = 2131820793;
    public static int resourceIdSmallB0 = 2131820794;
    public static int resourceIdSmallC0 = 2131820797;
    public static int resourceIdSmallD0 = 2131820800;
    public static int resourceIdSmallE0 = 2131820801;
    public static int resourceIdSmallF0 = 2131820802;
    public static int resourceIdSmallG0 = 2131820805;
    public static int resourceIdSmallH0 = 2131820806;
    public static int resourceIdSmallI0 = 2131820807;
}
