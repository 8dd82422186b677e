/*
 * Drives the doctor's earnings, withdrawal and points screens under Robolectric against the shared
 * backend. Incomes, bank cards, withdrawals and points are seeded straight through EarningRoutes
 * and backend.insert, and each screen is then opened from the main screen's entries. The helpers
 * read list rows through the adapter and wait for loaded data, so every assertion runs only after
 * the load it checks has finished. The tests cover amount formatting, ten-row paging with a
 * no-more toast, the order of the withdrawal input checks, how a withdrawal moves balance into
 * frozen income, and that a load-more tried offline retries the same page.
 */
package com.zenvenor.finddoctor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.finddoctor.AppTestBase;
import com.zenvenor.finddoctor.R;
import com.zenvenor.finddoctor.backend.EarningRoutes;
import com.zenvenor.finddoctor.util.SqlUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EarningTest extends AppTestBase {

    /** the text of a view in the list's row */
    private static String rowText(Activity activity, int row, int id) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // getView with a null convertView inflates a fresh row, so a row can be read whether or
        // not the list has laid it out.
        View item = list.getAdapter().getView(row, null, list);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** the rows the list shows, not counting its "no data" row */
    private static int rows(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listview)).getAdapter();
        // An adapter that is not yet set also reads as 0, so waitFor conditions can poll before
        // the first load ends.
        return adapter == null || adapter.getItem(0) == null ? 0 : adapter.getCount();
    }

    /** a paying patient's consultations, each worth the cents to the logged-in doctor; returns the patient's mobile */
    private static String income(int times, long cents) {
        // The patient's mobile is what the earnings rows show as the name, and the first test
        // relies on this.
        String patient = addUser(false, "pay123");
        for (int i = 0; i < times; i++) {
            // Each call books one consultation income of the given cents from this patient to the
            // logged-in doctor; 11 calls of 10000 give 110000 cents, shown as 1100.00.
            EarningRoutes.income(backend, SqlUtil.getUser().getId(), userOnBackend(patient).get("id"), cents);
        }
        return patient;
    }

    /** a bank card of the logged-in doctor, as adding one leaves it on the stand-in */
    private static Object addCard() {
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("ownerId", SqlUtil.getUser().getId());
        card.put("name", "王医生");
        card.put("bank", "招商银行");
        card.put("number", "6225880212345678");
        card.put("bindTime", "2026-01-02");
        // Only the new row's id is returned; withdrawals seeded through EarningRoutes.withdraw
        // refer to the card by this id.
        return backend.insert("bankCards", card).get("id");
    }

    private static DoctorStatisticsActivity statistics(MainActivity main) {
        // The wait needs both a real list row and a filled total, so callers never read a
        // half-loaded screen.
        DoctorStatisticsActivity statistics = openEntry(main, "我的收益", DoctorStatisticsActivity.class);
        waitFor(() -> rows(statistics) > 0 && !text(statistics, R.id.total_income_tv).isEmpty());
        return statistics;
    }

    private static TiXianActivity withdrawal(MainActivity main) {
        DoctorStatisticsActivity statistics = statistics(main);
        // The earnings screen's commit button leads to the withdrawal screen; calling this helper
        // again opens a fresh screen, which loads the cards again.
        click(statistics, R.id.commit_btn);
        return next(statistics, TiXianActivity.class);
    }

    @Test
    public void statisticsShowTheBalanceAndPagedIncomeThenOpenCardsAndWithdrawal() {
        MainActivity main = loginToMain(true);
        String patient = income(11, 10000);
        DoctorStatisticsActivity statistics = statistics(main);
        // With 11 incomes of 10000 cents, the withdrawable sum shows 1100.00 with two decimals
        // while the total shows ¥1100.0 with one, so each field has its own format.
        assertEquals("1100.00", text(statistics, R.id.withdraw_cash_tv));
        assertEquals("¥1100.0", text(statistics, R.id.total_income_tv));
        assertEquals("¥0.00", text(statistics, R.id.freeze_income_tv));
        // Only the first page of 10 rows loads at first; the 11th comes with the next drag up.
        assertEquals(10, rows(statistics));
        assertEquals("¥100.0", rowText(statistics, 0, R.id.income_tv));
        assertEquals(patient, rowText(statistics, 0, R.id.name));
        assertEquals("保密", rowText(statistics, 0, R.id.status));

        // A drag up on the refresh view loads the next page; the second drag finds no more rows
        // and only toasts.
        dragUp(statistics.findViewById(R.id.refresh));
        waitFor(() -> rows(statistics) == 11);
        dragUp(statistics.findViewById(R.id.refresh));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

        // On this screen the share button leads to the bank card list, and commit leads to the
        // withdrawal screen, whose available amount repeats the balance with two decimals.
        click(statistics, R.id.share);
        next(statistics, BankCardListActivity.class);
        click(statistics, R.id.commit_btn);
        TiXianActivity withdrawal = next(statistics, TiXianActivity.class);
        assertEquals("当前可提现金额¥1100.00", text(withdrawal, R.id.alive_money_tv));
    }

    @Test
    public void withdrawalChecksTheAmountAndCardThenReachesSuccessAndTheLog() {
        MainActivity main = loginToMain(true);
        // 3 incomes of 10000 cents give a 300.00 balance, which bounds the amounts tried below.
        income(3, 10000);
        TiXianActivity noCard = withdrawal(main);
        // The checks run in a fixed order: an empty amount, then the minimum amount, then the
        // card, so each input below trips exactly one of them.
        click(noCard, R.id.commit_btn);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(noCard, R.id.tixian_money_et, "50");
        click(noCard, R.id.commit_btn);
        assertEquals("满100元提现", ShadowToast.getTextOfLatestToast());
        // A lone dot counts as no amount rather than as zero and draws the same toast as an empty
        // field.
        type(noCard, R.id.tixian_money_et, ".");
        click(noCard, R.id.commit_btn);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // 150 passes both amount checks and is within the balance, so only the missing card stops
        // it.
        type(noCard, R.id.tixian_money_et, "150");
        click(noCard, R.id.commit_btn);
        assertEquals("请先添加银行卡", ShadowToast.getTextOfLatestToast());

        // The card is added after the first withdrawal screen loaded its cards, so a new screen is
        // opened to see it.
        addCard();
        TiXianActivity withdrawal = withdrawal(main);
        ViewPager cards = (ViewPager) withdrawal.findViewById(R.id.scrollimg);
        // The card pager fills after its load; one card gives one page and one indicator dot.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        assertEquals(1, ((LinearLayout) withdrawal.findViewById(R.id.pointline)).getChildCount());
        // 300.01 is one cent above the 300.00 balance, and the toast for it is awaited rather than
        // read at once.
        type(withdrawal, R.id.tixian_money_et, "300.01");
        click(withdrawal, R.id.commit_btn);
        waitForToast("可提现余额不足");

        // The all-amount button fills in the whole balance with two decimals.
        click(withdrawal, R.id.all_tixian_tv);
        assertEquals("300.00", ((EditText) withdrawal.findViewById(R.id.tixian_money_et)).getText().toString());
        click(withdrawal, R.id.commit_btn);
        TiXianSuccessActivity success = next(withdrawal, TiXianSuccessActivity.class);
        // The request reaches the backend in cents as a Long, so 300.00 becomes 30000L.
        List<Map<String, Object>> rows = backend.where("withdrawals", "userId", SqlUtil.getUser().getId());
        assertEquals(30000L, rows.get(0).get("cents"));

        // The success screen's button opens the withdrawal log, whose row names the bank with the
        // card's last four digits and shows the pending status.
        click(success, R.id.commit_btn);
        TiXianLogActivity log = next(success, TiXianLogActivity.class);
        waitFor(() -> rows(log) == 1);
        assertEquals("提现-到招商银行(5678)", rowText(log, 0, R.id.name));
        assertEquals("提现中", rowText(log, 0, R.id.status));
        assertEquals("300.00", rowText(log, 0, R.id.money));

        // After the withdrawal, the whole 300.00 moves from withdrawable to frozen income.
        DoctorStatisticsActivity after = statistics(main);
        assertEquals("0.00", text(after, R.id.withdraw_cash_tv));
        assertEquals("¥300.00", text(after, R.id.freeze_income_tv));
    }

    @Test
    public void withdrawalLogIsPagedFromTheWithdrawalScreen() {
        MainActivity main = loginToMain(true);
        // 700000 cents covers the 11 withdrawals below, which add up to 10000 × (1+…+11) = 660000
        // cents.
        income(1, 700000);
        Object card = addCard();
        for (int i = 1; i <= 11; i++) {
            // Withdrawal i asks for i × 10000 cents, so the amounts run from 100.00 to 1100.00 and
            // each log row can be told apart by its sum.
            EarningRoutes.withdraw(backend, SqlUtil.getUser().getId(), card, i * 10000L);
        }
        TiXianActivity withdrawal = withdrawal(main);
        // The withdrawal screen's save button carries the log label and opens the log.
        assertEquals("提现记录", text(withdrawal, R.id.save));
        click(withdrawal, R.id.save);
        TiXianLogActivity log = next(withdrawal, TiXianLogActivity.class);
        waitFor(() -> rows(log) == 10);
        // The log lists the newest first: row 0 holds the last withdrawal, 1100.00, and row 10,
        // loaded by a drag up, holds the first, 100.00.
        assertEquals("1100.00", rowText(log, 0, R.id.money));
        dragUp(log.findViewById(R.id.refresh));
        waitFor(() -> rows(log) == 11);
        assertEquals("100.00", rowText(log, 10, R.id.money));
    }

    @Test
    public void paidConsultationsGiveThePatientPointsAndTheDoctorTodaysIncome() {
        // The doctor is created while the patient is the one logged in, and
        // PayTest.payConsultation then pays that doctor twice as the patient.
        Map<String, Object> doctor = OrderTest.newUser(true);
        MainActivity main = loginToMain(false);
        PayTest.payConsultation(doctor);
        PayTest.payConsultation(doctor);
        PointsActivity points = openEntry(main, "我的积分", PointsActivity.class);
        waitFor(() -> rows(points) == 2);
        // Two payments give 60 points spread over two rows, each with the consultation reason.
        assertEquals("60", text(points, R.id.points_tv));
        assertEquals("问诊消费", rowText(points, 0, R.id.reson_tv));
        assertEquals("问诊消费", rowText(points, 1, R.id.reson_tv));

        MainActivity doctorMain = OrderTest.login(doctor);
        // Each poll reopens the earnings screen through statistics, until today's income shows the
        // two payments as 60.00.
        waitFor(() -> text(statistics(doctorMain), R.id.today_income_tv).equals("60.00"));
    }

    @Test
    public void pointsArePagedWithTheirTypes() {
        MainActivity main = loginToMain(false);
        Object me = SqlUtil.getUser().getId();
        for (int i = 0; i < 11; i++) {
            // Ten entries of type 1 come first, then one of type 2 last; each is worth 10 points,
            // for a total of 110.
            EarningRoutes.points(backend, me, i == 10 ? 2 : 1, 10);
        }
        PointsActivity points = openEntry(main, "我的积分", PointsActivity.class);
        waitFor(() -> rows(points) == 10);
        assertEquals("110", text(points, R.id.points_tv));
        // The list is newest first: the type 2 entry is row 0 with its own reason and a +10 score,
        // and the type 1 rows follow with the consultation reason.
        assertEquals("评价订单", rowText(points, 0, R.id.reson_tv));
        assertEquals("+10", rowText(points, 0, R.id.score_tv));
        assertEquals("问诊消费", rowText(points, 1, R.id.reson_tv));

        // The 11th entry arrives with the second page, and a further drag up only toasts that
        // there are no more.
        dragUp(points.findViewById(R.id.refresh));
        waitFor(() -> rows(points) == 11);
        assertEquals("问诊消费", rowText(points, 10, R.id.reson_tv));
        dragUp(points.findViewById(R.id.refresh));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoadMoreTriedOfflineLoadsTheSamePageOnceOnlineAgain() {
        MainActivity main = loginToMain(true);
        // 21 incomes and 21 withdrawals of 100 cents give both lists three pages of 10, 10 and 1
        // rows.
        income(21, 10000);
        Object card = addCard();
        for (int i = 0; i < 21; i++) {
            EarningRoutes.withdraw(backend, SqlUtil.getUser().getId(), card, 100L);
        }
        DoctorStatisticsActivity statistics = statistics(main);
        click(statistics, R.id.commit_btn);
        TiXianActivity withdrawal = next(statistics, TiXianActivity.class);
        click(withdrawal, R.id.save);
        TiXianLogActivity log = next(withdrawal, TiXianLogActivity.class);
        waitFor(() -> rows(log) == 10);
        // On each screen a drag up while offline only toasts the network error. Back online, the
        // next drag must load page 2 and reach 20 rows; had the failed try counted as a loaded
        // page, it would fetch page 3 and reach only 11.
        for (Activity screen : new Activity[]{statistics, log}) {
            setOnline(false);
            dragUp(screen.findViewById(R.id.refresh));
            assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
            setOnline(true);
            dragUp(screen.findViewById(R.id.refresh));
            waitFor(() -> rows(screen) == 20);
        }
    }
}
