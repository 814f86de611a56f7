package validation;

import android.util.Patterns;

/**
 * Checks email addresses, and gives the ticket service's client code for each bundled city.
 */
public class EmailValidator {

    public static boolean isValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The client code of a city in R.array.cities, or "" for any other name.
     */
    public String getClientCode(String city) {
        switch (city) {
            case "Berkeley, CA": return "01";
            case "Oakland, CA": return "02";
            case "Dallas, TX": return "03";
            case "Indianapolis, IN": return "04";
            case "West Hollywood, CA": return "05";
            case "Cleveland, OH": return "06";
            case "Columbus, OH": return "07";
            case "Washington, DC": return "08";
            case "Waltham, MA": return "09";
            case "Somerville, MA": return "10";
            case "Philadelphia, PA": return "11";
            case "San Francisco, CA": return "12";
            case "St. Louis, MO": return "13";
            case "LA Sheriff, CA": return "14";
            case "Cincinnati, OH": return "21";
            default: return "";
        }
    }
}
