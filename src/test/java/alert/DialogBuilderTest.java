package alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.welvilia.R;
import app.welvilia.util.DialogFactory;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {
    private final DialogBuilder dialog = DialogFactory.createDialog(Robolectric.buildActivity(Activity.class).setup().get());
    private final ViewGroup content = dialog.findViewById(R.id.content_container);

    @Test
    public void aViewSetAsContentIsShownInTheContainer() {
        TextView text = new TextView(dialog.getContext());
        dialog.setContentView(text);
        assertEquals(1, content.getChildCount());
        assertSame(text, content.getChildAt(0));
    }

    @Test
    public void aLayoutSetAsContentIsShownInTheContainer() {
        dialog.setContentView(R.layout.dialog_contact);
        assertEquals(1, content.getChildCount());
        assertEquals(RadioGroup.class, ((ViewGroup) content.getChildAt(0)).getChildAt(1).getClass());
    }
}
