package Quavora.NCache.MetricsAgents.JMX.Metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Quavora.NCache.DataModel.CounterData;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CountersMBeanTest {

    @ParameterizedTest
    @CsvSource({
            "3.14159, 3.14",
            "-10,     --",
            "-10.001, --",
    })
    void valuesAreRoundedToTwoDecimalsAndMinusTenShownAsDashes(double value, String shown) throws Exception {
        CounterData data = new CounterData();
        data.setData(value);
        CountersMBean mbean = new CountersMBean();
        mbean.setAttributeValue("Count", data);
        assertEquals(shown, String.valueOf(mbean.getAttribute("Count")));
        assertEquals(shown, String.valueOf(mbean.getAttributes(new String[]{"Count"}).asList().get(0).getValue()));
    }
}
