/*
 * Keeps saved articles as a map from article id to Content, plus a LinkedHashSet of ids that
 * records insertion order. put and remove update both, so the ids drive ordering, size and
 * containsKey while the map supplies the content. The list and array views walk the ids in order,
 * and instances come only from the getInstance factories.
 */
package com.alravik.android.news.entities;

import com.alravik.android.content.news.articles.entities.Content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class SavedArticles implements Serializable {

    private HashMap<Long,Content> savedArticlesMap = new HashMap<>();
    /**
     * Putting an id that is already present keeps its original place, since LinkedHashSet ignores
     * duplicate adds; only the map value is replaced.
     */
    private LinkedHashSet<Long> savedArticlesIds = new LinkedHashSet<>();
    private static final long serialVersionUID = -814310617934187745L;

    private SavedArticles() {}

    public Content get(long articleId) {
        return savedArticlesMap.get(articleId);
    }

    public void put(long articleId, Content content) {
        savedArticlesMap.put(articleId,content);
        savedArticlesIds.add(articleId);
    }

    public Content remove(long articleId) {
        savedArticlesIds.remove(articleId);
        return savedArticlesMap.remove(articleId);
    }


    public int size() {
        return savedArticlesIds.size();
    }

    public boolean containsKey(long articleId) {
        return savedArticlesIds.contains(articleId);
    }

    public static SavedArticles getInstance() {
        return new SavedArticles();
    }

    /**
     * A null array and null elements are skipped; for duplicate ids, the last content wins but
     * keeps the first position.
     */
    public static SavedArticles getInstance(Content[] contents) {
        SavedArticles savedArticleIds = new SavedArticles();
        if ( contents != null ) {
            for (Content content : contents) {
                if (content != null) {
                    savedArticleIds.put(content.getId(), content);
                }
            }
        }
        return savedArticleIds;
    }

    public ArrayList<Content> toArrayList() {
        ArrayList<Content> contentArrayList = new ArrayList<>();
        for (Long articleId : savedArticlesIds) {
            if ( savedArticlesMap.containsKey(articleId) ) {
                contentArrayList.add(savedArticlesMap.get(articleId));
            }
        }
        return contentArrayList;
    }

    /**
     * Inserting each item at index 0 reverses insertion order, so the most recently added article
     * comes first; ids added as 5, 9, 2 yield the contents for 2, 9, 5.
     */
    public ArrayList<Content> toReverseArrayList() {
        ArrayList<Content> contentArrayList = new ArrayList<>();
        for (Long articleId : savedArticlesIds) {
            if ( savedArticlesMap.containsKey(articleId) ) {
                contentArrayList.add(0,savedArticlesMap.get(articleId));
            }
        }
        return contentArrayList;
    }

    /**
     * Sized by the id count, which matches the list length while put and remove keep the id set
     * and the map in step.
     */
    public Content[] toArray() {
        return toArrayList().toArray(new Content[size()]);
    }

    /**
     * Replaces content only for ids already saved; unknown ids are ignored, and both ordering and
     * size stay unchanged.
     */
    public void updateSavedArticlesFromExternalSource(List<Content> contentList) {

        if (contentList == null) return;
        for (Content content : contentList) {
            long id = content.getId();
            if ( savedArticlesMap.containsKey(id) ) {
                savedArticlesMap.put(id, content);
            }
        }
    }

    public void clear() {
        savedArticlesIds.clear();
        savedArticlesMap.clear();
    }

    public void addAll(Content[] contents) {
        if (contents != null) {
            for(int i = 0 ; i < contents.length; i++ ){
                if (contents[i] != null) {
                    put(contents[i].getId(),contents[i]);
                }
            }
        }
    }
}
