package com.fenravex.clinicaldevelopment.myclinicaldiary.model

import com.google.gson.annotations.Expose

class SubjectAgentList private constructor() {
    // A list of subject and agent information for users that have agents.
    @Expose var subjectAgents: ArrayList<SubjectAgent> ?= null

    @Expose var selectedSubject: SubjectAgent ?= null


    val selectedSubjectId: Long?
        get() {
            // PWA users always get the first agent's id, whatever is selected. Otherwise, having
            // no selection yields 0 rather than null.
            return if (User.getSharedInstance().isUsingPWA()) this.subjectAgents?.firstOrNull()?.subjectID
            else this.selectedSubject?.subjectID ?: 0
        }


    /*
    A value that uniquely identifies the selected subject.
    The subject identifier is not used when the user is using PWA.
     */
    fun getSelectedSubjectIdentifier(): String? {
        // Do not add a subject identifier if we are dealing with a PWA user. This will always be
        // null.
        return if (User.getSharedInstance().isUsingPWA()) null
        else this.selectedSubject?.subjectIdentifier
    }

    // Returns subjectAgents list without the LAR
    fun getSubjectAgentsWithoutLar(): List<SubjectAgent>? {
        // The match is exact and case-sensitive, so an agent with a null agentType is kept.
        return this.subjectAgents?.filter { it.agentType != "LAR" }
    }

    // Names appropriate for a picker, composed from the subject ID and agent type
    // of each non-LAR subject agent.
    fun getNames(): List<String> {
        // Example: subjectID 42 with agentType "SUB" gives "Subject 42-SUB". A null agent list
        // yields an empty list.
        return getSubjectAgentsWithoutLar()?.map { "Subject ${it.subjectID}-${it.agentType}" }?.toList() ?: emptyList()
    }


    companion object {
        private var instance: SubjectAgentList? = null
        /**
         * A thread-safe Singleton instance of SubjectAgentList data.
         */
        fun getInstance(): SubjectAgentList = instance ?: synchronized(this) {
            // The second null check inside the lock stops two racing threads from each creating an
            // instance.
            instance ?: SubjectAgentList().also { instance = it }
        }
    }

}
