/*
 * Holds a public two-dimensional String table, which stays null until a caller assigns it.
 */
package unnamed;

public final class StringTable {
    
    public String[][] table;
    
    public StringTable(){}
}
