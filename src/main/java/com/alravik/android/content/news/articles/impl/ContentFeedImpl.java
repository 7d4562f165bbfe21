/*
 * Holds a section front read from JSON in one of two shapes: named containers ("Items", "Hero
 * Spikes", "Editors Picks") with an attributes map, or a "layoutModules" list whose display names
 * send each module into the same lists along with its asset ids and front headlines. Each content
 * list is passed through Utils.processInDepthStories, and editors' picks with fewer than six
 * entries are dropped. transform sets defaults from attributes and attaches the hero spikes to the
 * first content item; transformModules does only that attachment.
 */
package com.alravik.android.content.news.articles.impl;

import android.util.LongSparseArray;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.news.articles.impl.contentapi.FrontSsts;
import com.alravik.android.content.news.articles.impl.contentapi.LayoutModule;
import com.alravik.android.content.utils.Utils;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class for wrapping a list of articles for a content feed
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentFeedImpl implements ContentFeed, Transformable {
    private static final long serialVersionUID = -1230591061949924339L;
    /**
     * transform reads "aws", "ssts" and "layout" from this map, and getLogoUrl reads "logoUrl".
     */
    protected Map<String, String> attributes;
    @JsonIgnore
    protected List<Content> contents;
    protected String sectionCst;
    protected String layout;
    protected String ssts;
    @JsonIgnore
    public List<LayoutModule> layoutModules;

    /**
     * These id lists are filled only by setLayoutModules.
     */
    public List<Long> contentsIds;
    public List<Long> heroSpikesIds;
    public List<Long> editorsPicksIds;

    @JsonIgnore
    protected List<Content> heroSpikes;

    @JsonIgnore
    protected List<Content> editorsPicks;



    /**
     * Front headlines keyed by long ids, taken from layout modules; the getters create empty maps
     * on demand so callers never get null.
     */
    private LongSparseArray<String> contentsFrontHeadlines;
    private LongSparseArray<String> heroSpikesFrontHeadlines;
    private LongSparseArray<String> editorsPicksFrontHeadlines;


    /**
     * No-argument constructor used by Jackson when reading the feed.
     */
    public ContentFeedImpl(){}

    /**
     * Creates a feed with the given contents
     * @param list list of stories
     * @param sectionCst associated section
     */
    public ContentFeedImpl(List<Content> list, String sectionCst) {
        this.contents = list;
        this.sectionCst = sectionCst;
    }

    @JsonProperty("Hero Spikes")
    public ContentItemsImpl getHeroSpikeItems(){
        ContentItemsImpl container = null;
        if (heroSpikes!=null && !heroSpikes.isEmpty()){
            container = new ContentItemsImpl();
            container.setContents(heroSpikes);
        }
        return container;
    }

    @JsonProperty("Items")
    public ContentItemsImpl getItems(){
        ContentItemsImpl container = null;
        if (contents!=null && !contents.isEmpty()){
            container = new ContentItemsImpl(contents);
        }
        return container;
    }

    @Override
    public List<Content> getContents(){
        return contents;
    }

    @Override
    public List<Content> getHeroSpikes(){
        return heroSpikes;
    }

    @Override
    public List<Content> getEditorsPicks() {
        return editorsPicks;
    }

    @Override
    public LongSparseArray<String> getContentsFrontHeadlines() {
        if(contentsFrontHeadlines == null) {
            contentsFrontHeadlines = new LongSparseArray<>();
        }
        return contentsFrontHeadlines;
    }

    @Override
    public LongSparseArray<String> getHeroSpikesFrontHeadlines() {
        if(heroSpikesFrontHeadlines == null) {
            heroSpikesFrontHeadlines = new LongSparseArray<>();
        }
        return heroSpikesFrontHeadlines;
    }

    @Override
    public LongSparseArray<String> getEditorsPicksFrontHeadlines() {
        if(editorsPicksFrontHeadlines == null) {
            editorsPicksFrontHeadlines = new LongSparseArray<>();
        }
        return editorsPicksFrontHeadlines;
    }

    @Override
    public String getSectionCst() {
        return sectionCst;
    }

    @Override
    public String getLayout() {
        return layout;
    }

    @Override
    public String getSsts() {
        return ssts;
    }

    /**
     * Also the entry point for the "Items" container; a null container leaves the contents
     * unchanged.
     */
    @JsonProperty("Items")
    public void setArticles(ContentItemsImpl container){
        if (container!=null) {
            this.contents = container.getContents();
            this.contents = Utils.processInDepthStories(contents);
        }
    }

    /**
     * Response setter for hero spikes.
     * @param heroSpikes container wrapper
     */
    @JsonProperty("Hero Spikes")
    public void setHeroSpikes(ContentItemsImpl heroSpikes){
        if (heroSpikes==null) {
            return;
        }
        List<Content> out = Utils.processInDepthStories(heroSpikes.getContents());
        // An empty processed list leaves any earlier hero spikes in place, so an empty list is
        // never stored.
        if (out!=null && !out.isEmpty()){
            this.heroSpikes = out;
        }
    }

    /**
     * Response setter for editors picks.
     * @param editorsPicks container wrapper
     */
    @JsonProperty("Editors Picks")
    public void setEditorsPicks(ContentItemsImpl editorsPicks){
        if (editorsPicks==null) {
            return;
        }
        this.editorsPicks = Utils.processInDepthStories(editorsPicks.getContents());
        // Fewer than six picks are discarded, so five processed picks leave editorsPicks null.
        if (this.editorsPicks.size()<6){
            this.editorsPicks = null;
        }
    }

    /**
     * Response setter for attributes.
     * @param attributes attributes object
     */
    public void setAttributes(Map<String, String> attributes){
        this.attributes = attributes;
    }


    @Override
    public String getLogoUrl() {
        if(attributes != null) {
            return attributes.get("logoUrl");
        }
        return null;
    }

    /**
     * Response setter for layout object
     * @param layoutModules object
     */
    @JsonProperty(value = "layoutModules")
    public void setLayoutModules(List<LayoutModule> layoutModules){
        this.layoutModules = layoutModules;
        // Modules with no display name or an unknown one are skipped, and a later module with the
        // same name overwrites an earlier one.
        for (LayoutModule lm : layoutModules) {
            String displayName = lm.getDisplayName();
            if(displayName == null) {
                continue;
            }
            switch (displayName) {
                case "Items":
                    contentsIds = lm.getAssetIds();
                    contentsFrontHeadlines = lm.getFrontHeadlines();
                    contents = lm.getContents();
                    contents = Utils.processInDepthStories(contents);
                    break;
                case "Hero Spikes":
                    heroSpikesIds = lm.getAssetIds();
                    heroSpikesFrontHeadlines = lm.getFrontHeadlines();
                    heroSpikes = Utils.processInDepthStories(lm.getContents());
                    // An empty list becomes null, in line with setHeroSpikes, which never stores
                    // an empty list.
                    if ((heroSpikes != null) && (heroSpikes.isEmpty())) {
                        heroSpikes = null;
                    }
                    break;
                case "Editors Picks":
                    editorsPicksIds = lm.getAssetIds();
                    editorsPicksFrontHeadlines = lm.getFrontHeadlines();

                    editorsPicks = Utils.processInDepthStories(lm.getContents());
                    // The same six-item threshold as setEditorsPicks; the id list below is checked
                    // against its own size, so ids and contents can be cleared separately.
                    if (editorsPicks !=null && (editorsPicks.isEmpty() || editorsPicks.size() < 6)) {
                        editorsPicks = null;
                    }
                    if (editorsPicksIds!= null && editorsPicksIds.size() < 6) {
                        editorsPicksIds = null;
                    }
                    break;
            }
        }
    }

    /**
     * Layout name setter
     * @param layout string value
     */
    @JsonProperty(value = "layoutName")
    public void setLayoutName(String layout){
        this.layout = layout;
    }

    /**
     * Takes sectionCst from the "awsPathFront" attribute and ssts from the path; transform later
     * overwrites both when attributes is set.
     */
    public void setSsts(FrontSsts sstsObj){
        if (sstsObj!=null) {
            Map<String, String> attrs = sstsObj.getAttributes();
            if (attrs != null) {
                this.sectionCst = attrs.get("awsPathFront");
            }

            this.ssts = sstsObj.getPath();
        }
    };

    @Override
    public void transform() throws InvalidEntityException {
        // Makes contents non-null for the size checks below and for transformModules.
        if(contents==null){
            contents = new ArrayList<>();
        }
        // When attributes exist, these three values replace earlier ones even if a key is missing,
        // e.g. no "aws" key sets sectionCst to null.
        if(attributes!=null){
            sectionCst = attributes.get("aws");
            ssts = attributes.get("ssts");
            layout = attributes.get("layout");
        }
        if (layout == null) {
            layout = "";
        }
        // The first content item carries the hero spikes and their headlines, so the feed's hero
        // data reaches whoever renders that item.
        if (contents.size()>0) {
            contents.get(0).setHeroSpikes(heroSpikes);
            contents.get(0).setHeroSpikesFrontHeadlines(heroSpikesFrontHeadlines);
        }
    }

    /**
     * Needs contents to be non-null, as it is after transform or after an "Items" layout module
     * set it.
     */
    public void transformModules() {
        if (contents.size()>0) {
            contents.get(0).setHeroSpikes(heroSpikes);
            contents.get(0).setHeroSpikesFrontHeadlines(heroSpikesFrontHeadlines);
        }
    }

    @Override
    public boolean isMergedFeed() {
        // A single feed object is never reported as merged.
        return false;
    }


}
