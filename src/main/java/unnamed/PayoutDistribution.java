package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The amounts a private table may be made for and, per amount, the prize split: amount -> number
 * of players -> rank -> prize.
 */
public class PayoutDistribution {
    private List<String> bootValues = new ArrayList<>();
    private Map<String, Map<String, Map<String, Float>>> distribution = new LinkedHashMap<>();

    public List<String> getBootValues() {
        return bootValues;
    }

    public Map<String, Map<String, Map<String, Float>>> getDistribution() {
        return distribution;
    }
}
