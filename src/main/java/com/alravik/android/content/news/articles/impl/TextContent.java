/*
 * A text article whose body is a list of elements; the BodyAssetReference entries hold an asset id
 * in their value. transform requires a body and may move the layout priority asset's reference to
 * the front. When assets are populated, processAssets then removes references whose parsed id
 * matches no asset in getAssets.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TextContent extends AbstractArticle implements Transformable {	
	private static final long serialVersionUID = -3820064239590097120L;
	
	public List<BodyElementImpl> bodyElements;

	@Override
	public void setBodyElements(final List<BodyElementImpl> list) {
		this.bodyElements = list;
	}
	
	@Override
	public List<? extends BodyElement> getBodyElements() {
		return bodyElements;
	}
	
	@Override
	protected List<BodyElementImpl> getInternalBodyElements() {
		return bodyElements;
	}
	
	@Override
	@JsonIgnore
	public Content.ContentType getContentType() {
		return Content.ContentType.TEXT;
	}

	
	@Override
	protected void processAssets() {
		super.processAssets();
		// Collects the ids in a set so that each reference is checked in constant time.
		Set<Long> assetIDs = new HashSet<Long>();
		for (Asset a:getAssets()){
			assetIDs.add(a.getId());
		}
		// drop references to assets that are not present
		Iterator<BodyElementImpl> it = bodyElements.iterator();
		while(it.hasNext()){
			BodyElement el = it.next();
			if (el instanceof BodyAssetReference){
				// A reference is dropped when safelyParseLong of its value is not in the set. For
				// example, value "42" with assets 7 and 9 is removed. Elements of other types are
				// always kept.
				if (!assetIDs.contains(GeneralUtilities.safelyParseLong(el.getValue()))){
					it.remove();
				}
			}
		}
	}

	@Override
	public void transform() throws InvalidEntityException {
		super.transform();
		if (bodyElements == null)
			throw new InvalidEntityException("null bodyElements");
		// Runs only when the flag is set and a priority asset exists. Every reference to that id
		// is removed first, so it ends up exactly once, at index 0.
		if (requiresContentApiBodyTransform && layoutPriorityAsset!=null){			
			// move the layout priority asset to the top of the body
			Iterator<BodyElementImpl> it =bodyElements.iterator();
			while(it.hasNext()){
				BodyElement el = it.next();
				if (el instanceof BodyAssetReference && layoutPriorityAssetId == GeneralUtilities.safelyParseLong(el.getValue())){
					it.remove();
				}
			}
			BodyAssetReference bodyAssetRef = new BodyAssetReference();
			bodyAssetRef.setValue(String.valueOf(layoutPriorityAssetId));
			this.bodyElements.add(0, bodyAssetRef);
		}
		// Runs after the reordering, so the reference inserted above is also dropped if its id is
		// not among the assets.
		if (areAssetsPopulated())
			processAssets();
	}
}
