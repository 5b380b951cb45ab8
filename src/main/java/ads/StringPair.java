/*
 * Holds an immutable pair of strings that compares by value. equals and hashCode both use the two
 * fields, so equal pairs hash alike and pairs work as map keys.
 */
package ads;

import java.util.Objects;

public final class StringPair {
    public final String first;
    public final String second;
    
    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
    
    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        
        // Objects.equals treats two null fields as equal, so two pairs with null fields in the
        // same places are equal.
        if (obj instanceof StringPair) {
            StringPair other = (StringPair) obj;
            
            if (Objects.equals(other.first, this.first)) {
                result = Objects.equals(other.second, this.second);
            }
        }
        return result;
    }
    
    @Override
    public final int hashCode() {
        // Objects.hash combines the fields in order, so ("a","b") and ("b","a") usually hash
        // differently.
        return Objects.hash(this.first, this.second);
    }
}
