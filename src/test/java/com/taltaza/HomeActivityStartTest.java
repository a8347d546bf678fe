/*
 * Starts the home activity and checks that it opens on the stock pool, that every loaded row's
 * name appears as a tab-delimited field of the stub stocks file, and that after the welcome splash
 * the side menu is left open.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import com.ixrarix.peanut.StockDetail;

public class HomeActivityStartTest extends AppTestBase {

	@Test
	public void startsOnTheStockPoolWithRowsFromTheServer() throws Exception {
		final HomeActivity home = startHome();
		assertEquals(home.stockPoolNavigationController, home.nowShownNavigationController);
		runUntil(() -> home.stockPoolViewController.adapter.data.size() > 1);
		String stocks = new String(Files.readAllBytes(Paths.get("stubs/data/stocks.tsv")), StandardCharsets.UTF_8);
		for (StockDetail stock : home.stockPoolViewController.adapter.data) {
			// Tabs on both sides keep a name from matching inside a longer one.
			assertTrue(stock.stockName, stocks.contains("\t" + stock.stockName + "\t"));
		}
		assertEquals(View.VISIBLE, home.stockPoolViewController.view.getVisibility());
		// the welcome splash has gone after its 5 s, leaving the side menu open
		assertEquals(View.GONE, home.findViewById(R.id.welcome).getVisibility());
		assertTrue(home.slidingBarViewController.slidingBarShown);
	}
}
