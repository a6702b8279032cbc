/*
 * Exercises the template list and the add-template screen against the templates held for user 101
 * in the in-memory backend. templates() seeds one template, Greeting, and opens the list. The
 * tests then check the screen, the backend list and the app's local store, read through new
 * Templates(...). They assert that list, delete, refresh and add leave the local store in step
 * with the backend.
 */
package com.alrono.sms365;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alrono.sms365.Activities.AddTemplate;
import com.alrono.sms365.Activities.TemplateActivity;
import com.alrono.sms365.Database.Templates;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TemplatesTest extends AppTest {

    private TemplateActivity templates() {
        // The seed goes in before the screen opens, so row 0 shows Greeting.
        backend.templates.get(101).add(JsonParser.parseString(
                "{templateId:'5',templateName:'Greeting',message:'Hello there'}").getAsJsonObject());
        return open(R.id.btnTemplates, TemplateActivity.class);
    }

    @Test
    public void listShowsLocalTemplatesAndATapShowsTheMessage() {
        TemplateActivity screen = templates();
        View row = row(screen, R.id.template_recycler_view, 0);
        assertEquals("Greeting", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        click(row.findViewById(R.id.llContent));
        // Tapping a row's content opens a dialog whose message is the template text.
        assertEquals("Hello there", shadowOf(dialog()).getMessage());
    }

    @Test
    public void deleteRemovesTheTemplateLocallyAndOnTheBackend() {
        TemplateActivity screen = templates();
        click(row(screen, R.id.template_recycler_view, 0).findViewById(R.id.imgDelete));
        // Delete clears the template from both the backend and the local store.
        assertTrue(backend.templates.get(101).isEmpty());
        assertTrue(new Templates(screen).Get_Templates().isEmpty());
        assertEquals("Template deleted", toast());
    }

    @Test
    public void secondTapOnADeletedRowDeletesNoOtherTemplate() {
        // Offer is added before templates() adds Greeting, so the backend starts with two
        // templates.
        backend.templates.get(101).add(JsonParser.parseString(
                "{templateId:'6',templateName:'Offer',message:'Sale today'}").getAsJsonObject());
        View delete = row(templates(), R.id.template_recycler_view, 0).findViewById(R.id.imgDelete);
        // The first tap calls performClick directly, and the second clicks the same, now stale,
        // view through the helper. The backend keeping one template shows that the second tap
        // removed nothing more.
        delete.performClick();
        click(delete);
        assertEquals(1, backend.templates.get(101).size());
    }

    @Test
    public void pullToRefreshSyncsFromTheBackend() throws Exception {
        TemplateActivity screen = templates();
        backend.templates.get(101).add(JsonParser.parseString(
                "{templateId:'6',templateName:'Offer',message:'Sale today'}").getAsJsonObject());
        SwipeRefreshLayout refresh = screen.findViewById(R.id.srlTemplate);
        // SwipeRefreshLayout offers no getter for its listener, so the test reads the private
        // mListener field and calls onRefresh directly; the test depends on that field name in the
        // support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idle();
        RecyclerView list = screen.findViewById(R.id.template_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The adapter counts only the two templates, while the names list starts with the Choose
        // Template placeholder, so it has three entries.
        assertEquals(Arrays.asList("Choose Template", "Greeting", "Offer"), new Templates(screen).get_TemplateNames());
    }

    @Test
    public void addTemplatePostsSyncsAndClears() {
        TemplateActivity screen = templates();
        click(screen, R.id.btn_Add_Template);
        AddTemplate add = next(screen, AddTemplate.class);
        // 200 characters: 200 - 160 = 40 go into the second 145-character part, so 2 parts with
        // 145 - 40 = 105 left.
        type(add, R.id.etTempMessage, new String(new char[200]).replace('\0', 'x'));
        assertEquals("2", ((TextView) add.findViewById(R.id.tvMsgCount)).getText().toString());
        assertEquals("105", ((TextView) add.findViewById(R.id.tvCharLeft)).getText().toString());
        type(add, R.id.etTempTitle, "Reminder");
        type(add, R.id.etTempMessage, "Pay by Friday");
        click(add, R.id.btnSave);

        assertEquals("Template added successfully", toast());
        // Index 1 is the new template, after the seeded Greeting at index 0.
        assertEquals("Pay by Friday", backend.templates.get(101).get(1).get("message").getAsString());
        assertEquals("Pay by Friday", new Templates(add).get_TemplateMessage("Reminder"));
        // A successful save empties the title field.
        assertEquals("", ((TextView) add.findViewById(R.id.etTempTitle)).getText().toString());
    }

    @Test
    public void addTemplateChecksTitleThenMessage() {
        // Opened without templates(), so nothing is seeded and the backend list starts empty.
        TemplateActivity screen = open(R.id.btnTemplates, TemplateActivity.class);
        click(screen, R.id.btn_Add_Template);
        AddTemplate add = next(screen, AddTemplate.class);
        // With both fields empty, only the title error is checked; the message error is checked
        // once a title is typed.
        click(add, R.id.btnSave);
        assertEquals("Enter template title", error(add, R.id.etTempTitle));
        type(add, R.id.etTempTitle, "Reminder");
        click(add, R.id.btnSave);
        assertEquals("Enter template Message", error(add, R.id.etTempMessage));
        assertTrue(backend.templates.get(101).isEmpty());
    }
}
