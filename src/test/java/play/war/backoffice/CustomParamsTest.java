/*
 * Checks CustomParams' wire form. Parameters are numbered from 1 in insertion order as pNname,
 * pNtype and pNvalue, and are form-encoded. A null value leaves out its pNvalue, and a key that is
 * put again keeps its first slot.
 */
package play.war.backoffice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CustomParamsTest {

    @Test
    public void wireFormNumbersTypesAndEncodesEachParameter() {
        CustomParams params = new CustomParams();
        params.putString("a key", "x&y=\u00e9");
        params.putInteger("i", 7);
        params.putLong("l", 8L);
        params.putDouble("d", 1.5);
        params.putBoolean("b", true);
        params.putString("none", null);
        assertEquals("p1name=a+key&p1type=String&p1value=x%26y%3D%C3%A9"
                + "&p2name=i&p2type=Integer&p2value=7&p3name=l&p3type=Long&p3value=8"
                + "&p4name=d&p4type=Double&p4value=1.5&p5name=b&p5type=Boolean&p5value=true"
                + "&p6name=none&p6type=String", params.toString());
    }

    @Test
    public void aKeyPutAgainKeepsItsPlaceWithTheNewValue() {
        CustomParams params = new CustomParams();
        params.putString("k", "old");
        params.putInteger("n", 1);
        // Putting k again replaces its value in slot 1, so n stays p2 and the size stays 2.
        params.putString("k", "new");
        assertEquals(2, params.size());
        assertEquals("p1name=k&p1type=String&p1value=new&p2name=n&p2type=Integer&p2value=1", params.toString());
    }
}
