/*
 * Tests the happiness-tree screens. circle() logs in, seeds check-ins through api() and answers
 * the nickname prompt the circle shows. pick() and photos() answer the photo picker with real
 * files, and fetch() reads uploaded photos back from the test server to prove which file arrived.
 * Each test starts from circle(), and later state such as drafts, likes and deletions is checked
 * both on the open screen and on a freshly started circle.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.happiness.activity.HappyTreeActivity;
import com.dorvizo.casamiel.main.ui.happiness.activity.HappyTreeCircleActivity;
import com.dorvizo.casamiel.main.ui.happiness.activity.HappyTreeMyRewardActivity;
import com.dorvizo.casamiel.main.ui.happiness.activity.HappyTreePublishActivity;
import com.dorvizo.casamiel.main.ui.happiness.activity.MyHappyForestActivity;
import com.dorvizo.casamiel.main.ui.happiness.activity.MySignInActivity;
import com.dorvizo.casamiel.main.ui.my.activity.BindCardActivity;
import com.dorvizo.casamiel.main.ui.my.activity.CouponWalletActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The happiness tree's circle, check-ins with photos, drafts, records, tree, forest and rewards. */
public class HappyTreeTest extends AppTest {

    /** A member with a tree nickname, on the circle opened from the home screen. */
    private HappyTreeCircleActivity circle(int checkIns) throws Exception {
        login();
        // Check-ins are posted before the circle opens, numbered from 1 with type 0, so they are
        // already in its list.
        for (int i = 0; i < checkIns; i++) api("content", "打卡第" + (i + 1) + "天", "type", 0);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btn_happytree);
        HappyTreeCircleActivity circle = (HappyTreeCircleActivity) next(main);
        Dialog nick = null;
        // Of all the dialogs shown so far, the last one still showing whose base context is the
        // circle is taken as the nickname prompt. Dialogs from other screens are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == circle) nick = d;
        }
        assertNotNull("no nickname asked for", nick);
        ((TextView) nick.findViewById(R.id.et_nick_name)).setText("小树苗");
        tap(nick.findViewById(R.id.btn_confirm));
        settle();
        assertEquals("添加昵称成功", toast());
        return circle;
    }

    /** A check-in posted as the circle's publish screen posts it, without photos. */
    private static void api(Object... kv) {
        Map<String, Object> params = new HashMap<>();
        // kv holds alternating keys and values. An odd count throws
        // ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        ApiClient.getInstance().publishContent(RuntimeEnvironment.getApplication(), params, new Call<String>() {
            public void onSuccess(String s) {
            }
        });
        // Waits for the post so that the circle opened afterwards lists it.
        settle();
    }

    private static ArrayList<String> photos(String... names) throws Exception {
        ArrayList<String> l = new ArrayList<>();
        for (String n : names) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), n);
            // Each file holds "photo " plus its own name, so fetch() can tell which upload came
            // back. Files.write replaces any earlier file of the same name.
            Files.write(f.toPath(), ("photo " + n).getBytes());
            l.add(f.getPath());
        }
        return l;
    }

    /** The photo picker the circle opened answers with these photos. */
    private static Activity pick(Activity circle, ArrayList<String> photos) throws Exception {
        Intent picker = shadowOf(circle).getNextStartedActivityForResult().intent;
        // The circle must have launched the photo picker library's activity before it is answered.
        assertTrue(picker.getComponent().getClassName().endsWith("BGAPhotoPickerActivity"));
        shadowOf(circle).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_SELECTED_PHOTOS", photos));
        settle();
        // The circle reacts to the picked photos by opening the publish screen, which is returned.
        return next(circle);
    }

    private static String fetch(String url) throws Exception {
        // The image host in a photo URL is swapped for the api.server system property so the
        // uploaded bytes can be read back. The platform charset is enough for the ASCII content
        // that photos() wrote.
        try (InputStream in = new URL(url.replace("https://img.bakeryapp.example", System.getProperty("api.server"))).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void checkingInWithPhotosUploadsThemAndPostsToTheCircle() throws Exception {
        HappyTreeCircleActivity circle = circle(0);
        click(circle, R.id.btn_daka);
        Activity publish = pick(circle, photos("a.jpg", "b.jpg"));
        assertTrue(publish instanceof HappyTreePublishActivity);
        type(publish, R.id.et_content, "今天的蛋糕真好吃");
        click(publish, R.id.btn_confirm);
        // A successful publish closes the screen, and the post then shows in the still-open
        // circle.
        assertTrue(publish.isFinishing());
        View post = find(circle, "今天的蛋糕真好吃");
        assertNotNull("post not in the circle", post);
        // The text's parent is the post item, which also holds the nickname and the photo grid.
        ViewGroup item = (ViewGroup) post.getParent();
        assertNotNull(find(item, "小树苗"));
        cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout photos = item.findViewById(R.id.npl_photos);
        assertEquals(2, photos.getItemCount());
        // Index 1 is b.jpg, so the uploaded photos keep the order they were picked in.
        assertEquals("photo b.jpg", fetch(photos.getData().get(1)));
    }

    @Test
    public void publishingNeedsPhotosAndText() throws Exception {
        HappyTreeCircleActivity circle = circle(0);
        click(circle, R.id.btn_daka);
        Activity publish = pick(circle, photos("a.jpg"));
        // Removing the only photo leaves text alone, which publish refuses, and the screen stays
        // open.
        tap(find(publish.findViewById(R.id.snpl_add_photos), "×")); // the photo taken off again
        type(publish, R.id.et_content, "没有照片");
        click(publish, R.id.btn_confirm);
        assertEquals("请选择图片", toast());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void likingAndDeletingOwnPost() throws Exception {
        HappyTreeCircleActivity circle = circle(1);
        ViewGroup item = (ViewGroup) find(circle, "打卡第1天").getParent();
        tap(item.findViewById(R.id.rl_star));
        settle();
        // One like gives a count of "1".
        assertEquals("1", ((TextView) item.findViewById(R.id.tv_star_times)).getText().toString());
        tap(item.findViewById(R.id.tv_delete));
        tap(dialog().findViewById(R.id.btn_confirm));
        settle();
        assertEquals("删除成功", toast());
        assertNull(find(circle, "打卡第1天"));
        // A freshly started circle also lacks the post, so the deletion reached the server.
        assertNull(find(start(HappyTreeCircleActivity.class), "打卡第1天"));
    }

    /** A check-in with a photo left on the publish screen, kept as a draft; returns the screen that brings it back. */
    private static Activity draft(HappyTreeCircleActivity circle) throws Exception {
        click(circle, R.id.btn_daka);
        Activity publish = pick(circle, photos("c.jpg"));
        type(publish, R.id.et_content, "草稿");
        // Going back with unsaved content asks whether to keep it, and btn_confirm keeps it as a
        // draft.
        publish.onBackPressed();
        tap(dialog().findViewById(R.id.btn_confirm));
        settle();
        assertTrue(publish.isFinishing());
        // A kept draft is not posted to the circle.
        assertNull(find(circle, "草稿"));
        click(circle, R.id.btn_daka);
        // With a draft saved, the check-in button opens the publish screen directly without the
        // picker, so it is taken with next() instead of pick().
        return next(circle);
    }

    @Test
    public void aSavedDraftComesBackAndADiscardedOneDoesNot() throws Exception {
        HappyTreeCircleActivity circle = circle(0);
        Activity publish = draft(circle);
        assertEquals("草稿", text(publish, R.id.et_content));
        assertEquals(1, ((cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout) publish.findViewById(R.id.snpl_add_photos)).getItemCount());
        publish.onBackPressed();
        // btn_cancel on the same prompt discards the draft.
        tap(dialog().findViewById(R.id.btn_cancel));
        settle();
        assertTrue(publish.isFinishing());

        click(circle, R.id.btn_daka);
        // Once discarded, check-in goes through the picker again and the text starts empty.
        assertEquals("", text(pick(circle, photos("d.jpg")), R.id.et_content));
    }

    @Test
    public void aRestoredDraftIsPublishedWithItsPhoto() throws Exception {
        HappyTreeCircleActivity circle = circle(0);
        // Confirming the restored draft publishes it, and its photo is c.jpg as read back from the
        // server.
        click(draft(circle), R.id.btn_confirm);
        ViewGroup item = (ViewGroup) find(circle, "草稿").getParent();
        cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout photos = item.findViewById(R.id.npl_photos);
        assertEquals("photo c.jpg", fetch(photos.getData().get(0)));
    }

    @Test
    public void aPhotoGoneFromTheDeviceFailsTheUploadAndLaterCallsGetTheirOwnAnswers() throws Exception {
        HappyTreeCircleActivity circle = circle(1);
        click(circle, R.id.btn_daka);
        ArrayList<String> gone = photos("e.jpg");
        Activity publish = pick(circle, gone);
        // The picked file is deleted before publishing, so its upload has nothing to send.
        new File(gone.get(0)).delete();
        type(publish, R.id.et_content, "照片没了");
        click(publish, R.id.btn_confirm);
        assertEquals("上传图片失败，请重试", toast());
        // A freshly started circle still loads and lists the earlier check-in, so the failed
        // upload leaves later requests answered.
        assertNotNull(find(start(HappyTreeCircleActivity.class), "打卡第1天"));
    }

    @Test
    public void myRecordsListAndDeleteOwnCheckIns() throws Exception {
        HappyTreeCircleActivity circle = circle(2);
        click(circle, R.id.btn_dakajilu);
        Activity mine = next(circle);
        assertTrue(mine instanceof MySignInActivity);
        // The second check-in is deleted from the records screen, while the first must stay.
        ViewGroup item = (ViewGroup) find(mine, "打卡第2天").getParent();
        assertNotNull(find(mine, "打卡第1天"));
        tap(item.findViewById(R.id.tv_delete));
        tap(dialog().findViewById(R.id.btn_confirm));
        settle();
        assertEquals("删除成功", toast());
        assertNull(find(mine, "打卡第2天"));
        // A fresh circle confirms that only the deleted check-in is gone from the server.
        circle = start(HappyTreeCircleActivity.class);
        assertNull(find(circle, "打卡第2天"));
        assertNotNull(find(circle, "打卡第1天"));
    }

    @Test
    public void aCheckInGrowsTheTree() throws Exception {
        HappyTreeCircleActivity circle = circle(1);
        click(circle, R.id.tv_my_happy_tree);
        Activity tree = next(circle);
        assertTrue(tree instanceof HappyTreeActivity);
        assertEquals("恭喜，升级成功!", toast());
        // One check-in is enough for the first level-up, shown as level 1 of 6, with a second
        // stage view added to the tree and the level-up GIF loaded.
        assertEquals("1 / 6", text(tree, R.id.tv_level));
        assertEquals("the tree grew a stage", 2, ((ViewGroup) tree.findViewById(R.id.rl_tree)).getChildCount());
        assertTrue("the level-up plays", ((ImageView) tree.findViewById(R.id.iv_upLevel)).getDrawable() instanceof GifDrawable);
        click(tree, R.id.btn_my_forest);
        Activity forest = next(tree);
        assertTrue(forest instanceof MyHappyForestActivity);
        // One check-in only grows the tree, so the forest is still empty and shows its no-tree
        // tip.
        assertEquals(View.VISIBLE, forest.findViewById(R.id.tv_no_tree_tips).getVisibility());
    }

    @Test
    public void sixCheckInsPlantATreeAndEarnAReward() throws Exception {
        HappyTreeCircleActivity circle = circle(6);
        click(start(BindCardActivity.class), R.id.tv_apply); // a member card, which holds the coupons
        click(circle, R.id.tv_my_happy_tree);
        Activity tree = next(circle);
        click(tree, R.id.btn_my_forest);
        Activity forest = next(tree);
        // Six check-ins plant exactly one tree: the first tree slot shows and the second stays
        // hidden.
        assertEquals(View.VISIBLE, forest.findViewById(R.id.iv_tree1).getVisibility());
        assertEquals(View.GONE, forest.findViewById(R.id.iv_tree2).getVisibility());

        // The tree screen is still open behind the forest, so its reward button is clicked next.
        click(tree, R.id.btn_my_reward);
        Activity rewards = next(tree);
        assertTrue(rewards instanceof HappyTreeMyRewardActivity);
        androidx.recyclerview.widget.RecyclerView list = rewards.findViewById(R.id.mRecycleView);
        int listed = list.getAdapter().getItemCount(); // the reward, then the list's footer
        tap(item(list, 0));
        // Claiming the first reward and confirming opens the coupon wallet with the reward coupon
        // in it.
        tap(dialog().findViewById(R.id.btn_confirm));
        settle();
        Activity wallet = next(rewards);
        assertTrue(wallet instanceof CouponWalletActivity);
        assertNotNull(seek(wallet.findViewById(R.id.mRecycleView), "欢乐树奖励·牛角可颂立减12元")); // on 优惠券, after the welcome coupons
        // The claimed reward leaves the list, so the count drops by one.
        assertEquals("reward still listed", listed - 1, list.getAdapter().getItemCount());
    }
}
