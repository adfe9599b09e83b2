package com.quaralia.androidphone.mobileoa.ui.todo;

import static com.quaralia.androidphone.mobileoa.ui.todo.TodoListViewTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.contacts.ContactsListView;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TodoNextStepViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	/** Picks position which of the detail's 操作 menu and opens that next step. */
	private static TodoNextStepView step(TodoDetailView d, String[] steps, int which) {
		d.getBtRight().performClick();
		TodoDetailViewTest.pick(steps, which);
		// The step page is the next activity the detail started.
		return TestSupport.next(d, TodoNextStepView.class);
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private static void deal(TodoNextStepView n, String opinion) {
		field(n, R.id.task_opinion).setText(opinion);
		n.findViewById(R.id.deal_btn).performClick();
		// Waits for the page to finish, which happens once the handling is accepted.
		TestSupport.waitFor(n::isFinishing);
		assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void handledItemLeavesTheListAndReachesTheNextHandler() {
		TodoDetailView d = TodoDetailViewTest.detail("zhangwei", "mi-0001");
		deal(step(d, new String[] { "登记", "领导批示" }, 1), "拟同意，请赵主任批示。");
		// Robolectric does not deliver the step page's result by itself, so it is handed to the
		// detail here, and with RESULT_OK the detail closes.
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(d.isFinishing());
		// The handled item leaves the sender's list and is added to the next handler's list.
		assertEquals(Arrays.asList("关于机关车辆使用管理的规定（征求意见稿）"), titles("zhangwei"));
		assertEquals(Arrays.asList("关于报送2024年度工作总结的通知", "关于调整办公用房的请示"), titles("zhaomin"));

		TodoDetailView again = TodoDetailViewTest.open("zhangwei", "mi-0001");
		// Opening the handled item again shows a toast and closes the detail.
		TestSupport.waitToast("当前的待办事宜已经办理过了");
		assertTrue(again.isFinishing());
	}

	@Test
	public void handlersComeFromTheStepsListOrTheContacts() {
		TodoNextStepView n = step(TodoDetailViewTest.detail("lina", "mi-0100-1"), new String[] { "拟办" }, 0);
		assertEquals("张伟;", field(n, R.id.etPersonChoose).getText().toString());
		n.findViewById(R.id.ivPersonChoose).performClick();
		// The chooser icon opens a list of people with a confirm button, and confirming replaces
		// the proposed handler.
		AlertDialog people = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(people).clickOnItem(1); // 王强
		people.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EditText handlers = field(n, R.id.etPersonChoose);
		// The field is updated after the confirm, so the test waits for it.
		TestSupport.waitFor(() -> "王强;".equals(handlers.getText().toString()));
		// An empty opinion is accepted.
		deal(n, "");
		assertEquals("信息简报（第1期）登记", titles("wangqiang").get(0));

		n = step(TodoDetailViewTest.detail("zhaomin", "mi-0002"), new String[] { "承办", "归档" }, 0);
		// This step has no proposed handler, so dealing is refused until one is chosen.
		n.findViewById(R.id.deal_btn).performClick();
		assertEquals("请选择下一步处理人！", ShadowToast.getTextOfLatestToast());
		n.findViewById(R.id.ivPersonChoose).performClick();
		// For this step the chooser opens the contacts screen instead of a list.
		ContactsListView c = TestSupport.next(n, ContactsListView.class);
		assertEquals("人员选择", c.getTvTitle().getText().toString());
		// The result carries guids and names as lists that each end in a semicolon, in the form
		// ContactsListView returns them.
		shadowOf(n).receiveResult(c.getIntent(), Activity.RESULT_OK,
				new Intent().putExtra("guids", "u-0001;u-0003;").putExtra("names", "张伟;王强;"));
		deal(n, "请张伟、王强同志承办。");
		// Both chosen handlers receive the item.
		assertEquals("关于调整办公用房的请示", titles("zhangwei").get(0));
		assertEquals("关于调整办公用房的请示", titles("wangqiang").get(0));
	}
}
