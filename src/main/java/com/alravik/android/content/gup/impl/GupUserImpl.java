/*
 * Holds a user profile that Jackson fills in two layers and then flattens. The JSON's "meta"
 * object lands in GupUserMeta, and a response object lands in GupUserResponse, whose anonymous id,
 * user data and insights setResponse copies over. transform then copies the meta flags and the
 * user data into the flat fields that most getters return. The insight getters instead read the
 * nested insights object directly. Unknown JSON keys are ignored at every level.
 */
package com.alravik.android.content.gup.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.gup.entities.GupUser;
import com.alravik.android.exceptions.InvalidEntityException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GupUserImpl implements GupUser, Transformable {
    /**
     * These flat fields stay at their defaults (null, 0, false) until transform copies them from
     * userData and metaData.
     */
    private String guid;
    private String fireflyUserIdString;
    private String email;
    private String firstName;
    private String lastName;
    private String fullName;
    private String welcomeName;
    private String zipCode;
    private String profileImageUrl;
    private String credentialType;
    private String anonymousId;
    private String rawJson;

    private int fireflyUserId;

    private boolean hasMarketAccess;
    private boolean isAnonymous;
    private boolean isAuthenticated;
    private boolean meetsAllRequirements;

    /**
     * Nested parts kept from deserialization: transform reads userData and metaData, while the
     * insight getters read insights on every call.
     */
    private UserDataImpl userData;
    private GupUserMeta metaData;
    private GupUserInsights insights;

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public int getFireflyUserId() {
        return fireflyUserId;
    }

    @Override
    public String getFireflyUserIdString() {
        return fireflyUserIdString;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public String getWelcomeName() {
        return welcomeName;
    }

    @Override
    public String getZipCode() {
        return zipCode;
    }

    @Override
    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    @Override
    public boolean hasMarketAccess() {
        return hasMarketAccess;
    }

    @Override
    public String getCredentialType() {
        return credentialType;
    }

    @Override
    public boolean isAnonymous() {
        return isAnonymous;
    }

    @Override
    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    @Override
    public boolean meetsAllRequirements() {
        return meetsAllRequirements;
    }

    @Override
    public String getAnonymousId() {
        return this.anonymousId;
    }

    /**
     * Insight getters read the nested insights object directly, so they need a reply that carried
     * an insights part; transform does not copy these values.
     */
    @Override
    public String getCohort() {
        return insights.cohort;
    }

    @Override
    public String getClvScore() {
        return insights.clv_score;
    }

    @Override
    public String isInsiderVisitor() {
        return insights.insiderVisitor;
    }

    @Override
    public String getNetNew() {
        return insights.netNew;
    }

    @Override
    public String getHazardScore() {
        return insights.hazardScore;
    }

    @Override
    public String getProductType() {
        return insights.productType;
    }

    /**
     * Binds the JSON key "meta"; the flags it carries reach the public getters only after
     * transform runs.
     */
    @JsonProperty("meta")
    private void setMetaData(GupUserMeta metaData) {
        this.metaData = metaData;
    }

    /**
     * Copies the response wrapper's anonymous id, user data and insights onto this object, so the
     * getters and transform can reach them without the wrapper.
     */
    private void setResponse(GupUserResponse response) {
        this.anonymousId = response.anonymousId;
        this.userData = response.userData;
        this.insights = response.insights;
    }

    @Override
    public String getRawJson() {
        return rawJson;
    }

    /**
     * Filled by deserializeGupUser with the text of the reply, so callers can read the exact
     * payload this user was parsed from.
     */
    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    @Override
    public void transform() throws InvalidEntityException {
        if (metaData != null) {
            this.meetsAllRequirements = metaData.meetsAllRequirements;
            this.isAnonymous = metaData.isAnonymous;
            this.isAuthenticated = metaData.isAuthenticated;
            this.meetsAllRequirements = metaData.meetsAllRequirements;
        }

        if (userData != null) {
            guid = userData.getUserGuid();
            fireflyUserId = userData.getFireflyUserId();
            fireflyUserIdString = userData.getFireflyUserIdString();
            email = userData.getEmail();
            firstName = userData.getFirstName();
            lastName = userData.getLastName();
            fullName = userData.getFullName();
            welcomeName = userData.getWelcomeName();
            zipCode = userData.getZipCode();
            profileImageUrl = userData.getProfileImageUrl();
            hasMarketAccess = userData.hasMarketAccess();
            credentialType = userData.getCredentialType();
        }
    }

    /**
     * Wrapper for the nested response object; its setUser setter binds the JSON key "user" into
     * userData.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GupUserResponse {
        private String anonymousId;
        private UserDataImpl userData;
        private GupUserInsights insights;

        private void setAnonymousId(String anonymousId) {
            this.anonymousId = anonymousId;
        }

        public void setUser(UserDataImpl user) {
            this.userData = user;
        }

        private void setInsights(GupUserInsights insights) {
            this.insights = insights;
        }
    }

    /**
     * All insight values are kept as strings; the keys match the setter annotations, including the
     * snake_case "clv_score".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GupUserInsights {
        private String cohort;
        private String clv_score;
        private String insiderVisitor;
        private String netNew;
        private String hazardScore;
        private String productType;

        @JsonProperty("cohort")
        public void setCohort(String cohort) {
            this.cohort = cohort;
        }

        @JsonProperty("clv_score")
        public void setClv_score(String clv_score) {
            this.clv_score = clv_score;
        }

        @JsonProperty("insiderVisitor")
        public void setInsiderVisitor(String insiderVisitor) {
            this.insiderVisitor = insiderVisitor;
        }

        @JsonProperty("netNew")
        public void setNetNew(String netNew) {
            this.netNew = netNew;
        }

        @JsonProperty("hazardScore")
        public void setHazardScore(String hazardScore) {
            this.hazardScore = hazardScore;
        }

        @JsonProperty("productType")
        public void setProductType(String productType) {
            this.productType = productType;
        }
    }

    /**
     * Status flags; two JSON keys differ from the field names: "isAuthenticatedInCurrentContext"
     * sets isAuthenticated and "allRequirementsMet" sets meetsAllRequirements.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GupUserMeta {
        private boolean isAnonymous;
        private boolean isAuthenticated;
        private boolean meetsAllRequirements;

        @JsonProperty("isAnonymous")
        public void setAnonymous(boolean anonymous) {
            this.isAnonymous = anonymous;
        }

        @JsonProperty("isAuthenticatedInCurrentContext")
        public void setAuthenticated(boolean authenticated) {
            this.isAuthenticated = authenticated;
        }

        @JsonProperty("allRequirementsMet")
        public void setAllRequirementsMet(boolean allRequirementsMet) {
            this.meetsAllRequirements = allRequirementsMet;
        }
    }
}
