package config;

/**
 * Constructed by the ticket view; it holds nothing.
 */
public class ClientCodeHelper {
}
