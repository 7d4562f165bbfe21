package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The newsletter service's answer to a sign-up; nothing in it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsletterPublicationResponse {
}
