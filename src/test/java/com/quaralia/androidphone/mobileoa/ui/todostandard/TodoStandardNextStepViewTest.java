/*
 * Drives the next-step screen reached from a detail's operation buttons. Some operations first
 * open a single- or multi-choice branch dialog. The screen asks for an opinion and handlers, and
 * submitting sends the item on. The helpers are chained in every test: tap opens the first to-do
 * row and clicks operation i, next takes the started screen, handlers finds the i-th target field,
 * contacts feeds back a contacts pick, and submit clicks and waits. Afterwards the tests reopen
 * other users' lists to see where the item went.
 */
package com.quaralia.androidphone.mobileoa.ui.todostandard;

import static com.quaralia.androidphone.mobileoa.ui.todostandard.TodoStandardListViewTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
public class TodoStandardNextStepViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	/** Taps an operation of the first item of loginid's 待办 list. */
	private static TodoStandardDetailView tap(String loginid, int operation) {
		TodoStandardDetailView d = TodoStandardDetailViewTest.detail(loginid, false, 0);
		// The index follows the child order of llNextBtn, the same order that operations prints.
		d.llNextBtn.getChildAt(operation).performClick();
		return d;
	}

	private static TodoStandardNextStepView next(TodoStandardDetailView d) {
		return TestSupport.next(d, TodoStandardNextStepView.class);
	}

	/** The handler field of the i-th target. */
	private static EditText handlers(TodoStandardNextStepView n, int i) {
		// idsList holds the view ids of the handler fields in target order, and they are looked up
		// inside llNextPersons.
		return (EditText) n.llNextPersons.findViewById(n.idsList.get(i));
	}

	/** Picks the people of a handler field through the contacts screen. */
	private static void contacts(TodoStandardNextStepView n, EditText field, String guids, String names) {
		// Clicking a field starts ContactsListView with the field's current names passed in, which
		// the next line checks.
		field.performClick();
		ContactsListView c = TestSupport.next(n, ContactsListView.class);
		assertEquals(field.getText().toString(), c.getIntent().getStringExtra("names"));
		// Returns the pick as if the contacts screen had finished; guids and names are
		// ';'-terminated lists such as "u-0003;".
		shadowOf(n).receiveResult(c.getIntent(), Activity.RESULT_OK,
				new Intent().putExtra("guids", guids).putExtra("names", names));
		assertEquals(names, field.getText().toString());
	}

	private static void submit(TodoStandardNextStepView n) {
		n.btSubmit.performClick();
		// Submission is asynchronous; the screen finishing marks its end, and only then is the
		// success toast checked.
		TestSupport.waitFor(n::isFinishing);
		assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dealtItemLeavesToDoForDoneAndReachesTheNextStep() {
		TodoStandardDetailView d = tap("zhangwei", 0); // 送领导批示
		TodoStandardNextStepView n = next(d);
		assertEquals("当前步骤：办公室拟办；当前操作：送领导批示", n.tvCurrentOperation.getText().toString());
		assertEquals(View.GONE, n.llNextPersons.getChildAt(0).getVisibility()); // 赵敏, fixed
		n.btSubmit.performClick();
		// An empty opinion is rejected at once with a toast, and nothing is sent.
		assertEquals("必须添加意见！", ShadowToast.getTextOfLatestToast());
		n.etOpinion.setText("拟同意，请赵主任批示。");
		n.cbMSG.setChecked(true);
		// The checkbox and spinner are set only so that submission goes through with non-default
		// values.
		n.spJjcd.setSelection(2);
		submit(n);
		// Hands the next step's RESULT_OK back to the detail, which then finishes itself.
		shadowOf(d).receiveResult(n.getIntent(), Activity.RESULT_OK, null);
		assertTrue(d.isFinishing());

		// The handled item leaves this user's to-do list, so only one row is left.
		assertEquals(Arrays.asList("关于机关车辆使用管理的规定（征求意见稿）"), titles("zhangwei", false, 1));
		assertTrue(titles("zhangwei", true, 3).contains("关于报送2024年度工作总结的通知"));
		assertEquals("关于报送2024年度工作总结的通知", titles("zhaomin", false, 2).get(0));
		TodoStandardDetailView z = TodoStandardDetailViewTest.detail("zhaomin", false, 0);
		// Index 1 of the next handler's flow list holds the opinion just submitted.
		assertEquals("拟同意，请赵主任批示。", z.flowList.get(1).Opinion);
	}

	@Test
	public void oneBranchWithHandlersFromTheContacts() {
		TodoStandardDetailView d = tap("zhaomin", 0); // 批示
		// This operation opens a single-choice branch menu, and picking its first entry starts the
		// next step at once.
		TodoStandardListViewTest.pick(new String[] { "承办", "归档" }, 0);
		TodoStandardNextStepView n = next(d);
		n.btSubmit.performClick();
		// With no handlers picked, submit sets an error on the field instead of sending.
		assertEquals("请选择处理人", String.valueOf(handlers(n, 0).getError()));
		contacts(n, handlers(n, 0), "u-0003;", "王强;");
		submit(n);
		assertEquals("关于调整办公用房的请示", titles("wangqiang", false, 3).get(0));
	}

	@Test
	public void severalBranchesChosenTogetherThenOneSubmittedWithoutThePage() {
		TodoStandardDetailView d = tap("lina", 0); // 办理完毕
		AlertDialog branches = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(branches).clickOnItem(0); // 通报
		// Both entries are checked in the multi-choice dialog before one confirmation.
		shadowOf(branches).clickOnItem(1); // 归档
		branches.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		// One next-step screen submits every chosen branch together.
		submit(next(d));
		assertEquals("关于开展安全生产大检查的通知", titles("wangqiang", false, 3).get(0));
		// This operation needs no operation page, so the screen finishes on its own without a
		// submit.
		TodoStandardNextStepView n = next(tap("wangqiang", 0)); // 通报完毕: pass_transition, Is_ShowOperationPage 20
		TestSupport.waitFor(n::isFinishing);
		String title = "关于开展安全生产大检查的通知"; // 归档 twice: from 承办 and from 通报
		// Both branches end at the same step, so the item arrives twice and fills the first two
		// rows.
		assertEquals(Arrays.asList(title, title), titles("lina", false, 20).subList(0, 2));
	}

	@Test
	public void sentForHandlingAndForReading() {
		// This operation has two target fields, one for handling and one for reading, each filled
		// from contacts.
		TodoStandardNextStepView n = next(tap("zhaomin", 1)); // 送批阅
		contacts(n, handlers(n, 0), "u-0002;", "李娜;");
		contacts(n, handlers(n, 1), "u-0003;", "王强;");
		submit(n);
		assertEquals("关于调整办公用房的请示", titles("lina", false, 20).get(0));
		TodoStandardDetailView w = TodoStandardDetailViewTest.detail("wangqiang", false, 0);
		// The reader receives a read copy, which has no operation buttons.
		assertEquals(View.GONE, w.llNextBtn.getVisibility());
	}

	@Test
	public void sentBackOrPassedOnWithinTheStep() {
		// Sending back needs no handler, so submitting straight away is enough.
		submit(next(tap("zhangwei", 1))); // 退回 to 登记
		assertEquals("关于报送2024年度工作总结的通知", titles("lina", false, 20).get(0));

		TodoStandardNextStepView n = next(tap("wangqiang", 2)); // 转办
		// Child 0 of llNextPersons is the single target, and its title row names the step.
		assertEquals("【送转办】处理人：", ((TextView) n.llNextPersons.getChildAt(0).findViewById(R.id.tvNextTitle))
				.getText().toString());
		contacts(n, handlers(n, 0), "u-0001;", "张伟;");
		submit(n);
		assertEquals("关于做好2024年防汛准备工作的通知", titles("zhangwei", false, 2).get(0));
	}
}
