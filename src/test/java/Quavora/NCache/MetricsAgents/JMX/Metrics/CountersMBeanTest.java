/*
 * Stores one CounterData value in a CountersMBean and reads it back through both getAttribute and
 * getAttributes, under a chosen default locale. 3.14159 becomes 3.14 in en-US and in de-DE alike,
 * so rounding does not pick up de-DE's decimal comma. -10 and -10.001 are both shown as "--".
 */
package Quavora.NCache.MetricsAgents.JMX.Metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Quavora.NCache.DataModel.CounterData;

import java.util.Locale;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CountersMBeanTest {

    @ParameterizedTest
    @CsvSource({
            "3.14159, 3.14, en-US",
            "3.14159, 3.14, de-DE",
            "-10,     --,   en-US",
            "-10.001, --,   en-US",
    })
    void valuesAreRoundedToTwoDecimalsAndMinusTenShownAsDashes(double value, String shown, String locale) throws Exception {
        Locale defaultLocale = Locale.getDefault();
        // Restored in finally so a failing row cannot leave de-DE as the default for later tests.
        Locale.setDefault(Locale.forLanguageTag(locale));
        try {
            CounterData data = new CounterData();
            data.setData(value);
            CountersMBean mbean = new CountersMBean();
            mbean.setAttributeValue("Count", data);
            assertEquals(shown, String.valueOf(mbean.getAttribute("Count")));
            assertEquals(shown, String.valueOf(mbean.getAttributes(new String[]{"Count"}).asList().get(0).getValue()));
        } finally {
            Locale.setDefault(defaultLocale);
        }
    }
}
