/*
 * Maps a one-character code string onto the report code string used for reporting.
 */
package stats.report;

public class ReportCodeMapper {
    public static final String codeTwo = "2";
    public static final String codeThree = "3";
    public static final String codeFour = "4";
    public static final String codeFive = "5";
    public static final String codeSix = "6";
    public static final String codeSeven = "7";
    public static final String codeEight = "8";
    public static final String codeNine = "9";


    /**
     * "2" through "9" map to themselves, and "1" maps to codeFour, the same as "4". "0", null or
     * any other value gives "", so mapCode("1") and mapCode("4") both return "4". Calling equals
     * on the literal keeps a null code from throwing.
     */
    public static String mapCode(String code){
        if("0".equals(code)){
            return "";
        }else if("1".equals(code)){
            return codeFour;
        }else if("2".equals(code)){
            return codeTwo;
        }else if("3".equals(code)){
            return codeThree;
        }else if("4".equals(code)){
            return codeFour;
        }else if("5".equals(code)){
            return codeFive;
        }else if("6".equals(code)){
            return codeSix;
        }else if("7".equals(code)){
            return codeSeven;
        }else if("8".equals(code)){
            return codeEight;
        }
        else if("9".equals(code)){
            return codeNine;
        }else {
            return "";
        }
    }

}
