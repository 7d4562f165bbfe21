/*
 * Minimal JSON-mapped item holding only a content id and its categorization, with unknown keys
 * ignored. setId takes a boxed Long and unboxes it, so a JSON null id throws NullPointerException
 * instead of storing zero.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.IdListItem;

@JsonIgnoreProperties( ignoreUnknown = true )
public class IdListItemImpl implements IdListItem {

   private long id;
   private Categorization ssts;

   @Override
   public long getId() {
      return this.id;
   }

   @JsonProperty( value = "id" )
   public void setId( final Long id ) {
      this.id = id;
   }

   @Override
   public Categorization getSsts() {
      return this.ssts;
   }

   @JsonProperty( value = "ssts" )
   public void setSsts( final CategorizationImpl ssts ) {
      this.ssts = ssts;
   }
}
