/*
 * Declares an empty Log class with no fields or methods.
 */
package Quavora.NCache.DataModel;

public class Log {
}
