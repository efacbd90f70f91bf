package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A subject an agent user acts for. Kotlin reads the getters as properties (subjectID, agentType).
 */
public class SubjectAgent implements Serializable {

    @Expose
    private Long subjectID;
    @Expose
    private String subjectIdentifier;
    // "LAR" marks a legally authorised representative; others are e.g. "SUB" or "CG"
    @Expose
    private String agentType;

    public Long getSubjectID() {
        return subjectID;
    }

    public String getSubjectIdentifier() {
        return subjectIdentifier;
    }

    public String getAgentType() {
        return agentType;
    }
}
