/*
 * Request body for a newsletter subscription, with public fields. The constructor wraps its single
 * PublicationList in a one-element list.
 */
package com.alravik.android.content.news.articles.impl;

import java.util.ArrayList;
import java.util.List;

public class NewsletterSubscriptionRequest {
    public String emailAddress;
    public String businessUnitCode;
    public List<PublicationList> publicationLists;

    public NewsletterSubscriptionRequest(String emailAddress,
                                         String businessUnitCode,
                                         PublicationList publicationList) {
        this.emailAddress = emailAddress;
        this.businessUnitCode = businessUnitCode;
        // Double-brace initialization creates an anonymous ArrayList subclass holding exactly one
        // entry. A null publicationList becomes a null element.
        publicationLists = new ArrayList<PublicationList>(){
            {
                add(publicationList);
            }
        };
    }
    public static class PublicationList {
        public String listCode;
        public boolean isSubscribedInd;

        public PublicationList(String listCode, boolean isSubscribedInd) {
            this.listCode = listCode;
            this.isSubscribedInd = isSubscribedInd;
        }
    }
}
