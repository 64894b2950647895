/*
 * Checks the app's address-book and invoice flows end to end as a logged-in user. Each test starts
 * a checkout or the my page, moves from one activity to the next with the inherited helpers, and
 * asserts on view text, toasts and which activity opened. The class holds no fields. Each test
 * sets up its own order, store or address through the UI, helper calls or a direct OrderApi
 * request.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.widget.ListView;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.my.activity.AddressEditActivity;
import com.dorvizo.casamiel.main.ui.my.activity.EditInvoiceActivity;
import com.dorvizo.casamiel.main.ui.my.activity.InvoiceDetailActivity;
import com.dorvizo.casamiel.main.ui.my.activity.InvoiceHistoryActivity;
import com.dorvizo.casamiel.main.ui.my.activity.OpenInvoiceActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SelectTakeSelfStoreActivity;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.OrderApi;

import static org.junit.Assert.*;

/** Address books (a point picked on the map), delivery address at checkout (in/out of range), e-invoices, invoice info for an order. */
public class AddressInvoiceTest extends AppTest {
    /**
     * Adds an address from checkout's consignee row. The address book opens, its add button leads
     * to AddressEditActivity, and the place comes from the map search screen.
     */
    @Test
    public void addingAPickupAddressListsIt() throws Exception {
        login();
        pickStore("人民广场店");
        Activity submit = buyNow(101, 1, 1);
        click(submit, R.id.rl_add_complete_cnee_info);
        Activity book = next(submit);
        click(book, R.id.ll_add);
        Activity edit = next(book);
        assertTrue(edit instanceof AddressEditActivity);
        type(edit, R.id.et_contacts, "王芳");
        type(edit, R.id.et_phone, "13900001111");
        type(edit, R.id.et_house_number, "3号楼");
        // The book must not list the house number yet, so the final check shows that saving added
        // the address rather than finding it already there.
        assertNull(find(book, "3号楼"));
        click(edit, R.id.ll_address);
        // The map screen is searched through et_address and the chosen place is handed back to the
        // edit screen, whose tv_address then shows the place name.
        pickPlace(next(edit), R.id.et_address, "外滩", edit);
        assertEquals("外滩", text(edit, R.id.tv_address));
        click(edit, R.id.btn_save);
        // Saving finishes the edit screen; the book is checked only after that screen's result has
        // been delivered to it.
        assertTrue(edit.isFinishing());
        returnResult(edit, book);
        assertNotNull(find(book, "3号楼"));
    }

    /**
     * The same add flow, reached from the 地址管理 entry on the my page, takes its area from the
     * picker dialog instead of the map.
     */
    @Test
    public void addingAnAddressFromMyPageListsIt() throws Exception {
        login();
        Activity book = mine("地址管理");
        click(book, R.id.ll_add);
        Activity edit = next(book);
        type(edit, R.id.et_contacts, "王芳");
        type(edit, R.id.et_phone, "13900001111");
        type(edit, R.id.et_house_number, "3号楼");
        click(edit, R.id.ll_address);
        tap(find(dialog().getWindow().getDecorView(), "确定")); // the area picker's first area
        click(edit, R.id.btn_save);
        assertTrue(edit.isFinishing());
        returnResult(edit, book);
        assertNotNull(find(book, "3号楼"));
    }

    /**
     * The first address lies next to the store's coordinates and the second lies far off, so only
     * the first can be taken for delivery.
     */
    @Test
    public void checkoutTakesOnlyAddressesInRange() throws Exception {
        login();
        pickStore("人民广场店");
        pickupAddress("南京西路", 31.234, 121.47);
        pickupAddress("苏州工业园区", 31.3, 120.6);
        Activity submit = buyNow(101, 1, 1);
        click(submit, R.id.rl_add_complete_cnee_info);
        Activity book = next(submit);
        // Picking row 0, the nearby address, fills the consignee row directly with no dialog.
        tap(item(book.findViewById(R.id.mRecycleView), 0));
        settle();
        // The consignee row shows the name and phone, then the street and house number on a second
        // line.
        assertEquals("王芳 13900001111\n南京西路 1号", text(submit, R.id.tv_cnee_info));
        click(submit, R.id.tv_cnee_info);
        book = next(submit);
        // Picking row 1, the far address, raises a dialog; accepting it opens store selection and
        // closes the checkout screen.
        tap(item(book.findViewById(R.id.mRecycleView), 1));
        settle();
        tap(dialog().findViewById(R.id.dialog_yes));
        assertTrue(next(book) instanceof SelectTakeSelfStoreActivity);
        assertTrue(submit.isFinishing());
    }

    /**
     * An order is created straight through OrderApi so there is card spending to invoice. Its
     * callback does nothing, and settle lets the request finish before the my page is opened.
     */
    @Test
    public void issuingAnInvoiceForCardSpendingListsItInHistory() throws Exception {
        loginWithCard();
        Map<String, Object> p = new HashMap<>();
        p.put("storeId", 1);
        Map<String, Object> g = new HashMap<>();
        g.put("goodsBaseId", 1041);
        g.put("goodsQuantity", 2);
        p.put("goodsList", Collections.singletonList(g));
        p.put("orderType", 1);
        p.put("payMethod", 3);
        OrderApi.getInstance().createOrder(app(), p, new Call<Object>() {
            public void onSuccess(Object o) {
            }
        });
        settle();
        Activity open = mine("发票管理");
        assertTrue(open instanceof OpenInvoiceActivity);
        // Ticking the check box on row 1 puts that spending into the invoice total shown in
        // tv_open_money.
        tap(item(open.findViewById(R.id.mRecycleView), 1).findViewById(R.id.iv_check));
        assertEquals("¥24.00", text(open, R.id.tv_open_money));
        click(open, R.id.btn_next_step);
        Activity edit = next(open);
        assertTrue(edit instanceof EditInvoiceActivity);
        click(edit, R.id.rb_singler);
        type(edit, R.id.et_invoice_title, "王芳");
        type(edit, R.id.et_email, "wf@example.com");
        click(edit, R.id.btn_submit);
        // The editor reports success by toast, and the test then goes back to the invoice screen
        // to open its history.
        assertEquals("提交成功", toast());
        click(open, R.id.tv_open_history);
        Activity history = next(open);
        assertTrue(history instanceof InvoiceHistoryActivity);
        tap(item(history.findViewById(R.id.mRecycleView), 0));
        Activity detail = next(history);
        assertTrue(detail instanceof InvoiceDetailActivity);
        assertTrue(text(detail, R.id.tv_invoice_title).contains("王芳"));
        click(detail, R.id.rl_consume_detail);
        // The consume detail lists exactly one row, the single order this invoice covers.
        assertEquals(1, rows(next(detail)));
        // A fresh invoice screen has nothing left to pick once the only record is invoiced, so the
        // next-step button shows just the no-records toast.
        open = start(OpenInvoiceActivity.class);
        click(open, R.id.btn_next_step);
        assertEquals("暂无符合条件的开票记录", toast());
    }

    /**
     * An invoice filled in at checkout shows its title in tv_invoice. Reopening the editor and
     * cancelling clears that text to an empty string.
     */
    @Test
    public void anOrdersInvoiceIsAddedAndDroppedAtCheckout() throws Exception {
        login();
        pickStore("人民广场店");
        Activity submit = buyNow(101, 1);
        ListView ways = submit.findViewById(R.id.lv_payway);
        // The second payment row is chosen before the invoice row is opened.
        tap(ways.getChildAt(1));
        click(submit, R.id.layout_invoice);
        Activity edit = next(submit);
        click(edit, R.id.rb_singler);
        type(edit, R.id.et_invoice_title, "王芳");
        type(edit, R.id.et_email, "wf@example.com");
        click(edit, R.id.btn_submit);
        assertEquals("王芳", text(submit, R.id.tv_invoice));
        click(submit, R.id.layout_invoice);
        click(next(submit), R.id.btn_cancel);
        assertEquals("", text(submit, R.id.tv_invoice));
    }
}
