package com.alravik.android.news.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.SectionEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers for ordering nav sections, encoding recent-section names and keeping launcher
 * shortcuts in step.
 */
public class SectionUtils
{
	private static final int MAX_HOME_SCREEN_SECTION_SHORTCUTS = 4;

	public static final String MAGICAL_HOME_NAME = "home";
	public static final String MAGICAL_POPULAR_NAME = "popular";
	public static final String MAGICAL_TOP_STORIES_DISPLAY_NAME = "Top Stories";
	public static final String MAGICAL_USATODAY_NETWORK_DISPLAY_NAME = "USA TODAY NETWORK";
	public static final String MAGICAL_MARKETPLACE_NAME = "marketplace";
	private static final String MAGICAL_SUDOKU_NAME = "sudoku";

	/**
	 * Filled only by the first rearrangeModuleList call, and never cleared here. A display name
	 * seen a second time is marked ambiguous.
	 */
	private static Set<String> ambiguousModuleNames = new HashSet<>();
	private static Set<String> allModuleNames = new HashSet<>();

	// index of the first simple section in the section list
	private static int positionOfFirstSimpleSection = -1;

	/**
	 * Updates the most recent section in the preferences.
	 */
	public static void setMostRecentSection(Context ctx, NavModule currentSection)
	{

		// The stored name may carry a ":parent" suffix when the section's display name is
		// ambiguous.
		PreferencesManager.setMostRecentSection(ctx, getSectionName(currentSection));

		// ShortcutManager only exists from API 25 (N_MR1).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && ApplicationConfiguration.getAppConfig(ctx).getHomeScreenShortcutsEnabled()) {
			updateShortcuts(ctx);
		}
	}

	/**
	 * Fills the section list with the recent sections stored in the preferences
	 *
	 * @param ctx            The context
	 * @param navigation     The navigation object
	 * @param sectionList    A list for which the resolved recent sections will be put
	 * @param ambiguousNames A set for which ambiguous section names will be put
	 */
	public static void updateRecentSections(Context ctx, Navigation navigation, List<NavModule> sectionList, Set<String> ambiguousNames)
	{
		// Cleared first. Stored names that no longer resolve in the navigation are skipped, so the
		// list can be shorter than the stored one.
		sectionList.clear();
		for (String name : PreferencesManager.getRecentSections(ctx))
		{
			NavModule navModule;
			if (name.contains(":"))
			{
				// For a stored "child:parent" name, only the part before the colon is looked up.
				navModule = navigation.getModuleByName(name.split(":")[0]);
				if (navModule != null && ambiguousNames != null)
				{
					ambiguousNames.add(navModule.getName());
				}
			}
			else
			{
				navModule = navigation.getModuleByName(name);
			}

			if (navModule != null)
			{
				sectionList.add(navModule);
			}
		}
	}

	/**
	 * Rearranges the module list. Drops HOME, POPULAR and (unless enabled) sudoku, puts any "simple"
	 * sections beneath the other sections and the marketplace section last.
	 */
	public static List<NavModule> rearrangeModuleList(List<? extends NavModule> modules, boolean sudokuEnabled)
	{
		List<NavModule> navModules = new ArrayList<>();
		List<NavModule> simpleSections = new ArrayList<>();

		// Ambiguity is only collected while the name set is still empty, which means on the first
		// call.
		boolean countAmbiguities = allModuleNames.isEmpty();

		NavModule marketplaceModuleToMoveToEnd = null;

		for (int i = 0; i < modules.size(); i++)
		{
			NavModule navModule = modules.get(i);

			// Matching ignores case, so "Home" or "POPULAR" are dropped as well.
			if (!navModule.getName().equalsIgnoreCase(MAGICAL_HOME_NAME) &&
					!navModule.getName().equalsIgnoreCase(MAGICAL_POPULAR_NAME) &&
					(sudokuEnabled || !navModule.getName().equalsIgnoreCase(MAGICAL_SUDOKU_NAME)))
			{

				if (navModule.getName().equalsIgnoreCase(MAGICAL_MARKETPLACE_NAME))
				{
					// If more than one marketplace module exists, only the last one is kept.
					marketplaceModuleToMoveToEnd = navModule;
				}
				else if (isSimpleSection(navModule))
				{
					simpleSections.add(navModule);
				}
				else
				{
					navModules.add(navModule);
					if (countAmbiguities)
					{
						examineModuleNames(navModule);
					}
				}
			}
		}

		// put the one-level-deep sections below the others
		if (!simpleSections.isEmpty())
		{
			// Index where simple sections start in the returned list. With 6 regular sections this
			// is 6. It is not updated when there are no simple sections, so it keeps its earlier
			// value, which starts at -1.
			setPositionOfFirstSimpleSection(navModules.size());
			navModules.addAll(simpleSections);
		}

		if (marketplaceModuleToMoveToEnd != null)
		{
			navModules.add(marketplaceModuleToMoveToEnd);
		}

		return navModules;
	}

	private static void examineModuleNames(NavModule module)
	{

		for (int i = 0; i < module.getChildren().size(); i++)
		{
			NavModule submodule;
			String name = getSimpleSectionName(i, module);
			// A leading "Top Stories" child resolves to the parent's name, so the parent module
			// itself is counted.
			if (name.equals(module.getName()))
			{
				submodule = module;
			}
			else
			{
				submodule = module.getModuleByName(name);
			}
			if (allModuleNames.contains(submodule.getDisplayName()))
			{
				ambiguousModuleNames.add(submodule.getDisplayName());
			}
			else
			{
				allModuleNames.add(submodule.getDisplayName());
			}
		}
	}

	private static String getSimpleSectionName(NavModule currentSection)
	{
		String sectionName = currentSection.getName();
		NavModule parentSection = currentSection.getParent();

		// Check for top-level sections.  These have the same
		// name as any "Top Stories" subsections
		if (parentSection != null && parentSection.getChildren().get(0) == currentSection &&
				currentSection.getDisplayName().equalsIgnoreCase(MAGICAL_TOP_STORIES_DISPLAY_NAME))
		{

			sectionName = parentSection.getName();
		}
		return sectionName;
	}

	/**
	 * Gets the name of the section.  If any ambiguity that could
	 * result from this is resolved, it is returned in the format
	 * "section:subsection".
	 */
	private static String getSectionName(NavModule currentSection)
	{
		String sectionName = getSimpleSectionName(currentSection);
		NavModule parentSection = currentSection.getParent();
		// A suffix is only considered for children that don't resolve to their parent's name.
		if (parentSection != null && !sectionName.equals(parentSection.getName()))
		{
			String sectionDisplayName = currentSection.getDisplayName();

			//see if section name is ambiguous
			if (ambiguousModuleNames.contains(sectionDisplayName))
			{
				// For example, an ambiguous child "politics" under "news" is stored as
				// "politics:news".
				sectionName += ":" + parentSection.getName();
			}
		}

		return sectionName;
	}

	private static String getSimpleSectionName(int index, NavModule currentSection)
	{
		NavModule section = currentSection.getChildren().get(index);
		String sectionName = section.getName();
		// Check for top-level sections.  These have the same
		// name as any "Top Stories" subsections
		if (index == 0 && section.getDisplayName().equalsIgnoreCase(MAGICAL_TOP_STORIES_DISPLAY_NAME))
		{
			sectionName = currentSection.getName();
		}
		return sectionName;
	}

	public static String getSectionName(int index, NavModule currentSection)
	{

		String sectionName = getSimpleSectionName(index, currentSection);
		// When the index resolves to the parent itself, no suffix is added.
		if (!sectionName.equals(currentSection.getName()))
		{
			NavModule section = currentSection.getModuleByName(sectionName);
			String sectionDisplayName = section.getDisplayName();

			//see if section name is ambiguous
			if (ambiguousModuleNames.contains(sectionDisplayName))
			{
				sectionName += ":" + currentSection.getName();
			}
		}

		return sectionName;
	}

	public static boolean isSimpleSection(NavModule module)
	{
		List<? extends NavModule> children = module.getChildren();

		// A null list or fewer than two children counts as simple.
		if (children == null || children.size() < 2)
		{
			return true;
		}

		return false;
	}

	private static int determineShortcutIconResource(Context ctx, NavModule frontModule)
	{
		// Icons are chosen by the top-level section's name, so subsections share their parent's
		// icon.
		String frontModuleName = frontModule.getParent() != null ? frontModule.getParent().getName() : frontModule.getName();
		return SectionEnum.toUpperCaseValueOf(frontModuleName, ctx).getShortcutIcon();
	}

	@SuppressWarnings("all") // TODO Make @TargetApi meaningful
	@TargetApi(Build.VERSION_CODES.N_MR1)
	public static void initShortcuts(Context ctx, boolean enableShortcuts) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			if (enableShortcuts) {
				updateShortcuts(ctx);
			} else {
				// Disabling removes every dynamic shortcut. The manager may be null, and then
				// nothing happens.
				ShortcutManager shortcutManager = ctx.getSystemService(ShortcutManager.class);
				if (shortcutManager != null)
				{
					shortcutManager.removeAllDynamicShortcuts();
				}
			}
		}
	}

	@SuppressWarnings("all") // TODO Make @TargetApi meaningful
	@TargetApi(Build.VERSION_CODES.N_MR1)
	private static void updateShortcuts(Context ctx) {
		// Get Refs to the Shortcut Manager, Navigation,
		// and Recent Sections
		ShortcutManager shortcutManager = ctx.getSystemService(ShortcutManager.class);
		Navigation navigation = NewsContent.getNavigation(ctx.getApplicationContext(), R.raw.nav_config, new NavigationTransformer());
		List<NavModule> recentSections = new ArrayList<>();
		// Passing null skips collecting ambiguous names.
		SectionUtils.updateRecentSections(ctx, navigation, recentSections, null);

		// Reverse the list, so the most recently used sections appear first
		Collections.reverse(recentSections);

		// Trim recent sections to be no greater than the maximum allowed
		if (recentSections.size() > MAX_HOME_SCREEN_SECTION_SHORTCUTS)
		{
			recentSections = recentSections.subList(0, MAX_HOME_SCREEN_SECTION_SHORTCUTS);
		}

		List<ShortcutInfo> shortcuts = new ArrayList<>(recentSections.size());

		// For each recent section, build a new shortcut
		for (int i = 0; i < recentSections.size(); i++)
		{
			NavModule frontModule = recentSections.get(i);
			String shortcutName = frontModule.getDisplayName();

			// The module name is used as the shortcut id.
			ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(ctx, frontModule.getName())
					.setShortLabel(shortcutName)
					.setLongLabel(shortcutName)
					.setIcon(Icon.createWithResource(ctx,
							determineShortcutIconResource(ctx, frontModule)))
					.setIntent(DeepLinkUtilities.getFrontIntent(ctx, frontModule)
							.setAction(Intent.ACTION_VIEW)).build();


			shortcuts.add(shortcutInfo);
			// The 0th shortcut in the list should be that of the
			// most recently visited section
			if (i == 0 && shortcutManager != null)
			{
				shortcutManager.reportShortcutUsed(shortcutInfo.getId());
			}
		}

		// Add all shortcuts to the shortcut manager
		if (shortcutManager != null)
		{
			// This replaces the whole set of dynamic shortcuts, so older entries not in this list
			// are removed.
			shortcutManager.setDynamicShortcuts(shortcuts);
		}
	}

	public static String getUnambiguousSectionName(NavModule currentSection)
	{
		String sectionName = currentSection.getDisplayName();

		// A "Top Stories" section shows its parent's display name, or its own if it is top level.
		if (currentSection.getDisplayName().equalsIgnoreCase(MAGICAL_TOP_STORIES_DISPLAY_NAME))
		{
			sectionName = getParentSection(currentSection).getDisplayName();
		}
		else if (ambiguousModuleNames.contains(sectionName) && currentSection.getParent() != null)
		{
			// The display form uses ": " and the parent's display name. Stored names use ":" and
			// the parent's internal name.
			sectionName += ": " + currentSection.getParent().getDisplayName();
		}

		return sectionName;
	}

	public static int getPositionOfFirstSimpleSection() {
		return positionOfFirstSimpleSection;
	}

	private static void setPositionOfFirstSimpleSection(int position) {
		positionOfFirstSimpleSection = position;
	}

	//returns parent color if exists else returns its own color
	public static int getSectionColor(Context ctx, NavModule currentSection)
	{
		String parentSectionName = currentSection.getParent() != null ? currentSection.getParent().getName() : currentSection.getName();
		return ContextCompat.getColor(ctx, SectionEnum.toUpperCaseValueOf(parentSectionName, ctx).getNavHighlightColor());
	}


	/*
	 * Returns the parent section if possible, if the given navModule is already a top level
	 * section, the module itself is returned
	 */
	public static NavModule getParentSection(NavModule currentSection)
	{
		return currentSection.getParent() != null ? currentSection.getParent() : currentSection;
	}
}
