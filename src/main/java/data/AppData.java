package data;

/**
 * Constructed by the payment screens; it holds nothing.
 */
public class AppData {
}
