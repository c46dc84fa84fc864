package com.aldelin.sgcp.util.tvf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.IssueRegisterTest;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.widget.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The form engine on the party form (configuration addPerson), after a real login. */
@RunWith(RobolectricTestRunner.class)
public class ViewBehavioralControllerTest extends AppTestSupport {

    private Activity form;
    private ViewBehavioralController controller;

    private void openForm(final String name) throws Exception {
        loginWithPassword(startLogin(), "grid01", "grid12345");
        form = Robolectric.buildActivity(Activity.class).setup().get();
        form.setContentView(R.layout.dialog_layout_addperson);
        controller = new ViewBehavioralController() {
            @Override
            protected SparseArray<Object> getConvenientDataSource() {
                SparseArray<Object> data = new SparseArray<Object>();
                data.put(R.id.papers_type, "证件类型");
                data.put(R.id.name, name);
                return data;
            }
        };
        controller.applyConfig(form, "addPerson");
    }

    private InputView input(int id) {
        return (InputView) form.findViewById(id);
    }

    @Test
    public void dictionaryOptionIsPickedFromTheServerAndSentById() throws Exception {
        openForm("张三");
        assertEquals("张三", input(R.id.name).getText());

        input(R.id.papers_type).getEditText().performClick();
        final ListView options = await(new Callable<ListView>() {
            @Override
            public ListView call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d == null || !d.isShowing() ? null : IssueRegisterTest.list(d.getWindow().getDecorView());
            }
        });
        assertEquals(3, options.getCount());
        options.performItemClick(options.getChildAt(1), 1, 1);

        assertEquals("护照", input(R.id.papers_type).getText());
        Map<String, String> params = controller.getRequestParams();
        assertEquals("1402", params.get("certifivateType.id"));
        assertEquals("张三", params.get("partyName"));

        // the dictionary is cached with its own order and internal id
        List<PropertyDict> cached = new DatabaseOperate(app).getDictionary("证件类型");
        assertEquals(2, cached.get(1).getDisplaySeq());
        assertEquals(2, cached.get(1).getInternalId());
    }

    @Test
    public void requiredAndValidatedFieldsStopTheForm() throws Exception {
        openForm("");
        controller.addRequestParameter("certifivateType.id", "1401");
        input(R.id.papers_number).setText("110101199003071234");
        input(R.id.address).setText("东街1号");
        input(R.id.contacts).setText("13800000000");
        assertFalse(controller.validateRequestParams(controller.getRequestParams()));
        assertEquals("请输入姓名", input(R.id.name).getEditText().getError().toString());

        input(R.id.name).setText("张三");
        input(R.id.contacts).setText("12345");
        assertFalse(controller.validateRequestParams(controller.getRequestParams()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        input(R.id.contacts).setText("13800000000");
        assertTrue(controller.validateRequestParams(controller.getRequestParams()));
    }
}
