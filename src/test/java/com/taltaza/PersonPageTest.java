/*
 * Covers a person's page reached from /userId/ links, the profile activity, and editing my own
 * profile. openPersonPage first copies an image file to the path where the page's image loader
 * keeps avatars. It then waits for the link in the HTML, taps it and waits for the pushed
 * PersonHomeViewController to show the name. Activities that Robolectric only records are built
 * from their intents with buildActivity. Failed /person requests come from api.failNext and must
 * leave mention, follow and edit showing the wait toast. Profile edits are checked both in the
 * editor and through /person or /getProfile afterwards.
 */
package com.taltaza;

import static com.taltaza.MyHomeTest.follow;
import static com.taltaza.MyHomeTest.listeners;
import static com.taltaza.MyHomeTest.openMyHome;
import static com.taltaza.MyHomeTest.post;
import static com.taltaza.MyHomeTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.taltaza.myHome.PersonDetailActivity;
import com.taltaza.myHome.PersonHomeViewController;
import com.taltaza.wbAbout.EditNewWbActivity;

/** Job 26: a person's page from /userId/ links, his profile, and editing my own profile. */
public class PersonPageTest extends AppTestBase {

	/** Puts the person's avatar where the page's image loader keeps it, as after an earlier visit. */
	private static void cacheAvatar(String[] person) throws Exception {
		// Copies the image to taltaza/ads under external storage as avatar_ plus the userId,
		// replacing any earlier copy, so the page finds its avatar there.
		File dir = new File(Environment.getExternalStorageDirectory(), "taltaza/ads");
		dir.mkdirs();
		Files.copy(Paths.get("stubs/data/images/placeholder.png"), new File(dir, "avatar_" + person[2] + ".png").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/** Opens the person's page through a /userId/ link in the page under the view. */
	private static PersonHomeViewController openPersonPage(HomeActivity home, View links, final String[] person)
			throws Exception {
		cacheAvatar(person);
		page(links, "/userId/" + person[2]);
		assertTrue(tapLink(links, "/userId/" + person[2]));
		run(1000);
		// The cast fails if the link pushed anything but a person page.
		final PersonHomeViewController page = (PersonHomeViewController) top(home);
		runUntil(() -> text(page.view, R.id.user_name).equals(person[3]));
		return page;
	}

	private static PersonHomeViewController openPersonPage(HomeActivity home, String[] person) throws Exception {
		return openPersonPage(home, home.myHomeViewController.view, person);
	}

	private static int image(View page, int id) {
		// Gives the resource id the ImageView's drawable came from, read through its shadow, so
		// tests can compare it with R.drawable ids.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void userLinkOpensHisPageWhereIUnfollowAndFollowHim() throws Exception {
		String[] him = register();
		post(him, "来自他的发言");
		String[] me = register();
		follow(me, him);
		logIn(me);
		HomeActivity home = openMyHome(startHome());
		final PersonHomeViewController page = openPersonPage(home, him);

		assertTrue(page(page.view, "来自他的发言").contains("<h3>发言</h3>"));
		assertEquals("1", text(page.view, R.id.speak_num_textView));
		assertEquals("1", text(page.view, R.id.fansi_num_textView));
		assertEquals(R.drawable.remove_follow, image(page.view, R.id.attention_image));

		page.view.findViewById(R.id.attention_image).performClick();
		runUntil(() -> image(page.view, R.id.attention_image) == R.drawable.add_follow);
		assertFalse(listeners(me).contains(him[3]));
		page.view.findViewById(R.id.attention_image).performClick();
		runUntil(() -> image(page.view, R.id.attention_image) == R.drawable.remove_follow);
		assertTrue(listeners(me).contains(him[3]));

		page.view.findViewById(R.id.back_button).performClick();
		run(1000);
		assertEquals(home.myHomeViewController, top(home));
	}

	@Test
	public void fromHisPageIMentionHimAndSeeHisFavourites() throws Exception {
		String[] him = register();
		post(him, "他的自选股");
		api("/addFavour", "code", "SZ000001", "loginKey", him[1]);
		String[] me = register();
		follow(me, him);
		logIn(me);
		final HomeActivity home = openMyHome(startHome());
		PersonHomeViewController page = openPersonPage(home, him);
		// stock_textView counts his one favourite.
		assertEquals("1", text(page.view, R.id.stock_textView));

		page.view.findViewById(R.id.at_ohter).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(EditNewWbActivity.class.getName(), intent.getComponent().getClassName());
		EditNewWbActivity editor = Robolectric.buildActivity(EditNewWbActivity.class, intent).setup().get();
		// The mention button opens the editor already filled with @, his name and a colon.
		assertEquals("@" + him[3] + ":", text(editor, R.id.edit_text_wb));

		// On his page this layout pushes his favourites list, while on my home it starts the
		// profile activity.
		page.view.findViewById(R.id.content_detail_layout).performClick();
		run(1000);
		final FavourStockViewController favourites = (FavourStockViewController) top(home);
		runUntil(() -> favourites.favourData.size() == 1);
		assertEquals("SZ000001", favourites.favourData.get(0).stockCode);
	}

	@Test
	public void myOwnPageHasNoFollowNorMentionAndLoggedOutFollowAsksToLogIn() throws Exception {
		String[] me = register();
		post(me, "自己的页面");
		logIn(me);
		HomeActivity home = openMyHome(startHome());
		home.myHomeViewController.view.findViewById(R.id.content_speak_layout).performClick();
		run(1000);
		// My own page is opened from a link in my speak list. Its mention and follow controls are
		// gone.
		PersonHomeViewController mine = openPersonPage(home, top(home).view, me);
		assertEquals(View.GONE, mine.view.findViewById(R.id.at_ohter).getVisibility());
		assertEquals(View.GONE, mine.view.findViewById(R.id.attention_image).getVisibility());

		String[] him = register();
		logIn(new String[] { "", "", "" });
		// A fresh home after that logIn reaches his page from the stock pool through
		// shouldOverrideUrlLoading. The follow tap there must start the login activity.
		HomeActivity out = startHome();
		out.slidingBarViewController.buttonStockPool.performClick();
		run(2000);
		cacheAvatar(him);
		out.shouldOverrideUrlLoading("/userId/" + him[2]);
		run(1000);
		final PersonHomeViewController his = (PersonHomeViewController) top(out);
		runUntil(() -> text(his.view, R.id.user_name).equals(him[3]));
		his.view.findViewById(R.id.attention_image).performClick();
		assertEquals(LoginModalViewActivity.class.getName(),
				shadowOf(out).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hisPageTakesNoMentionNorFollowBeforeHisProfileComes() throws Exception {
		String[] him = register();
		newUser();
		HomeActivity home = startHome();
		home.slidingBarViewController.buttonStockPool.performClick();
		run(2000);
		// With /person failing, the page shows the failure toast. Mention and follow then show
		// only the wait toast and start no activity.
		api.failNext("/person", 2);
		home.shouldOverrideUrlLoading("/userId/" + him[2]);
		run(1000);
		PersonHomeViewController page = (PersonHomeViewController) top(home);
		runUntil(() -> ShadowToast.showedToast("请求失败,请重试"));
		page.view.findViewById(R.id.at_ohter).performClick();
		page.view.findViewById(R.id.attention_image).performClick();
		assertEquals("数据加载，稍后再试...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void myProfileShowsNothingOfHisWhenItsFetchFails() throws Exception {
		String[] him = register();
		newUser();
		PersonDetailActivity his = Robolectric
				.buildActivity(PersonDetailActivity.class, new Intent().putExtra("userId", him[2])).setup().get();
		// His profile is opened and loaded first. Then mine, whose fetch fails, must not show his
		// name.
		page(his.findViewById(R.id.searchResultListView), him[3]);
		api.failNext("/person", 3);
		PersonDetailActivity mine = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
		runUntil(() -> ShadowToast.showedToast("请求失败,请重试"));
		assertFalse(page(mine.findViewById(R.id.searchResultListView), "<body>").contains(him[3]));
		mine.findViewById(R.id.view_edit_image).performClick();
		assertEquals("数据加载，稍后再试...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hisProfileShowsHisDetailsWithoutTheEditButton() throws Exception {
		String[] him = register();
		post(him, "看我的资料");
		// Interest 1,3, is expected back as two joined names, and gender as a table cell.
		api("/updateProfile", "loginKey", him[1], "nickname", him[3], "gender", "女", "introduction", "他的简介文字",
				"interest", "1,3,", "sutra_year_name", "1年到2年");
		String[] me = register();
		follow(me, him);
		logIn(me);
		HomeActivity home = openMyHome(startHome());
		PersonHomeViewController page = openPersonPage(home, him);

		page.view.findViewById(R.id.user_detail).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The user_detail intent carries his userId. The profile built from it hides the edit
		// button.
		assertEquals(him[2], intent.getStringExtra("userId"));
		com.taltaza.myHome.PersonDetailActivity profile = Robolectric
				.buildActivity(com.taltaza.myHome.PersonDetailActivity.class, intent).setup().get();
		String html = page(profile.findViewById(R.id.searchResultListView), "他的简介文字");
		assertTrue(html.contains(him[3]));
		assertTrue(html.contains("<td>女</td>"));
		assertTrue(html.contains("股票、基金"));
		assertTrue(html.contains("1年到2年"));
		assertEquals(View.GONE, profile.findViewById(R.id.view_edit_image).getVisibility());
	}

	@Test
	public void iEditMyProfileFromMyHome() throws Exception {
		String[] me = newUser();
		HomeActivity home = openMyHome(startHome());
		com.taltaza.myHome.PersonDetailActivity profile = openMyProfile(home, me);
		final com.taltaza.myHome.EidtPersonDetailActivity editor = openEditor(profile, me);

		String nick = me[3] + "改";
		edit(editor, R.id.edit_nickname).setText(nick);
		editor.findViewById(R.id.edit_sex).performClick();
		android.app.AlertDialog choice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is chosen and the negative button closes the dialog. The field must then read the
		// chosen gender.
		shadowOf(choice).clickOnItem(1);
		choice.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		run(100);
		assertEquals("女", text(editor, R.id.edit_sex));
		((android.widget.CheckBox) editor.findViewById(R.id.checkBox_fund)).setChecked(true);
		edit(editor, R.id.edit_introduce).setText("新的简介");
		editor.findViewById(R.id.view_send_image).performClick();
		runUntil(() -> editor.isFinishing());
		// The editor finishes with result code 20, and /person shows the new values. Handing that
		// code to the profile makes it reload with the new introduction.
		assertEquals(20, shadowOf(editor).getResultCode());

		JSONObject person = api("/person", "userId", me[2]);
		assertEquals(nick, person.getString("nickname"));
		assertEquals("女", person.getString("gender"));
		assertEquals("基金", person.getString("interest"));
		assertEquals("新的简介", person.getString("introduction"));
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), 20, new Intent());
		page(profile.findViewById(R.id.searchResultListView), "新的简介");
	}

	@Test
	public void profileEditorShowsTheStoredChoicesAndSendsThemBackUnchanged() throws Exception {
		String[] me = register();
		// interest 2,5, must tick array positions 1 and 4, fx and insurance, so each stored number
		// is one more than its box's index. investment_asset_id 3 must show as a money range
		// label.
		api("/updateProfile", "loginKey", me[1], "nickname", me[3], "gender", "女", "sutra_year_name", "2年到5年",
				"investment_asset_id", "3", "period_name", "中线投资 （数周～数月为单位的交易）", "interest", "2,5,",
				"birthday", "1985-6-1", "introduction", "原来的简介");
		JSONObject before = api("/getProfile", "loginKey", me[1]).getJSONObject("data");
		logIn(me);
		HomeActivity home = openMyHome(startHome());
		final com.taltaza.myHome.EidtPersonDetailActivity editor = openEditor(openMyProfile(home, me), me);

		runUntil(() -> text(editor, R.id.edit_introduce).equals("原来的简介"));
		assertEquals("女", text(editor, R.id.edit_sex));
		assertEquals("2年到5年", text(editor, R.id.edit_invest_experience));
		assertEquals("10万元至50万元", text(editor, R.id.edit_invest_money));
		assertEquals("中线投资 （数周～数月为单位的交易）", text(editor, R.id.edit_invest_type));
		int[] boxes = { R.id.checkBox_stock, R.id.checkBox_fx, R.id.checkBox_fund, R.id.checkBox_futures,
				R.id.checkBox_insurance, R.id.checkBox_save, R.id.checkBox_other };
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(i == 1 || i == 4, ((android.widget.CheckBox) editor.findViewById(boxes[i])).isChecked());
		}

		editor.findViewById(R.id.view_send_image).performClick();
		runUntil(() -> editor.isFinishing());
		// Sending with nothing changed must leave the stored profile text exactly as before.
		assertEquals(before.toString(), api("/getProfile", "loginKey", me[1]).getJSONObject("data").toString());
	}

	private static com.taltaza.myHome.PersonDetailActivity openMyProfile(HomeActivity home, String[] me) throws Exception {
		home.myHomeViewController.view.findViewById(R.id.content_detail_layout).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		com.taltaza.myHome.PersonDetailActivity profile = Robolectric
				.buildActivity(com.taltaza.myHome.PersonDetailActivity.class, intent).setup().get();
		// page waits until the profile HTML shows my name before the helper returns.
		page(profile.findViewById(R.id.searchResultListView), me[3]);
		return profile;
	}

	private static com.taltaza.myHome.EidtPersonDetailActivity openEditor(com.taltaza.myHome.PersonDetailActivity profile,
			final String[] me) throws Exception {
		assertEquals(View.VISIBLE, profile.findViewById(R.id.view_edit_image).getVisibility());
		profile.findViewById(R.id.view_edit_image).performClick();
		// peek leaves the intent queued, so the later getNextStartedActivity in iEditMyProfile
		// still finds it for receiveResult.
		Intent intent = shadowOf(profile).peekNextStartedActivity();
		final com.taltaza.myHome.EidtPersonDetailActivity editor = Robolectric
				.buildActivity(com.taltaza.myHome.EidtPersonDetailActivity.class, intent).setup().get();
		// Waits until the editor has filled the nickname field from the server before any test
		// changes it.
		runUntil(() -> text(editor, R.id.edit_nickname).equals(me[3]));
		return editor;
	}

	private static android.widget.EditText edit(android.app.Activity activity, int id) {
		return (android.widget.EditText) activity.findViewById(id);
	}
}
