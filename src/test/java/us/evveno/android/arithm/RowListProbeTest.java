package us.evveno.android.arithm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.List;
import app.flow.Equation;
import app.flow.MathViewModel;

@RunWith(RobolectricTestRunner.class)
public class RowListProbeTest {
    @Test
    public void probe() throws Exception {
        String[] cands = {"1.5/0", "0.5/0.25", "1/3", "12.5*3.25", "100-999", "5-7", "1.2-3.45",
            "99999999999999999999+1", "1e5+1", "1/2/3", "-5+3", "2^3", "0.0/0.0", "7/0.5", "1.25/5",
            "3.0/1.50", "10/0.001", "0.001/10", "5.5-2", "2-5.5", "0.1*0.2", "1.5+2.25", "0.5*3", "3*0.5",
            "5/2.5", "2.5/5", "1.5-0.75", "0-0", "0*0", "0/0", "0+0", "10-0.5", "1-.5", ".5/.5", "5./2", "5/2.",
            "3+", "+", "1+2+3", "2*3*4", "12/4/2", "sqrt(4)", "-3*4", "3*-4", "3/-4", "1/-0", "0.0*0.00", "100000000/3"};
        android.app.Application ap = RuntimeEnvironment.getApplication();
        for (String c : cands) {
            MathViewModel m = new MathViewModel(ap);
            android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
            dm.setTo(ap.getResources().getDisplayMetrics());
            m.setMetrics(dm);
            m.setSettings(app.license.StyleReader.readStyle(ap, null));
            m.setTypesetter(new app.arithm.ui.MathLoader("lefttop", "stacked"));
            app.workspace.Expression e = new app.workspace.Expression();
            e.text = c;
            m.submitRender(List.of(new Equation(e)));
            String r = null;
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                app.license.LoaderInfo li = m.getResult().getValue();
                if (li != null && !li.running) { r = String.valueOf(li.errorInfo); break; }
                Thread.sleep(10);
            }
            List<Equation> items = m.getItems().getValue();
            System.out.println("PROBE " + c + " -> " + r + " deco=" + (items == null ? "none" : String.valueOf(items.get(0).getDecoration())));
        }
    }
}
