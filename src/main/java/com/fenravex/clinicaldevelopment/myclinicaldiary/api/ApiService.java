/*
 * Declares the app's HTTP endpoints as a Retrofit interface. ApiCallTask gets an implementation
 * from ServiceGenerator and passes a function that picks one of these methods, then executes the
 * returned Call. Relative paths resolve against the base URL the service was created with. Paths
 * that begin with "/" resolve from the host root and drop any path segment of that base. @Url
 * methods take the address from the caller. Each @Path placeholder is filled from its argument,
 * @Body objects are serialized by the configured converter, and @Header arguments become request
 * headers for that call only.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api;

import com.fenravex.clinicaldevelopment.myclinicaldiary.api.login.AuthLoginResponse;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.AgentMoreInfo;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.BaseWebDomain;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.ChangePasswordInfo;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.ContactInfo;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.DeviceData;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.DeviceToken;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.EulaData;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.EulaRecord;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.LoginCredentials;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.PreLoginInfo;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Profile;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Project;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.ProjectInfo;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.ProjectUser;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SecurityQuestion;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SecurityQuestionDefinition;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SessionStatus;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Subject;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.SubjectAgent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.TimeZone;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.UserPreferences;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary.Diary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary.DiaryQuestion;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.diary.StartDiary;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * Fetches metadata for the newest EULA; getEULAText fetches a text from a URL the caller
     * supplies.
     */
    @GET("ws/mobile/eula/latest")
    Call<EulaData> getEULA();

    /**
     * The caller's URL replaces the relative path, so the same service can read from any address.
     */
    @GET
    Call<String> getEULAText(@Url String url);

    /**
     * A questionnaire's question list is read from a caller-supplied URL.
     */
    @GET
    Call<ArrayList<DiaryQuestion>> getDiaryQuestion(@Url String url);

    /**
     * Sends a POST with no body to the caller's URL and returns a StartDiary.
     */
    @POST
    Call<StartDiary> startDiary(@Url String url);

    /**
     * The list of answers is the request body, and the reply is a list of questions.
     */
    @PUT
    Call<ArrayList<DiaryQuestion>> diaryAnswerQuestion(@Url String url, @Body List<DiaryQuestion.Answer> answers);

    @GET("ws/mobile/devices/{device-id}/eulaAcceptance/status")
    Call<EulaRecord> getEulaStatusFromServer(@Path("device-id") String deviceID);

    @POST("ws/mobile/devices/{device-id}/eulaAcceptance")
    Call<EulaRecord> setSignedEula(@Path("device-id") String deviceID, @Body EulaRecord eulaRecord);

    /**
     * The query parameters are fixed in the path, so every login request sends them.
     */
    @POST("ws/session/login?mode=cookie&addMobileAppFlags=true")
    Call<AuthLoginResponse> login(@Body LoginCredentials.ApiCredentials data);

    @GET("ws/projects")
    Call<ArrayList<Project>> getProjects();

    @POST("ws/password")
    Call<Void> setPassword(@Body ChangePasswordInfo info);

    /**
     * The caller passes the whole Authorization header value for this call.
     */
    @GET("edc2/api/subjectOrAgentUser/profile")
    Call<Profile> getSubjectOrAgentProfile(@Header("Authorization") String bearerToken);

    @GET("edc2/api/subjectOrAgentUser/projectInfo")
    Call<ProjectInfo> getSubjectOrAgentProjectInfo(@Header("Authorization") String bearerToken);

    /**
     * The leading slash resolves from the host root, so any path segment in the base URL is
     * skipped.
     */
    @POST("/ws/session/logout")
    Call<Void> logout(@Header("Authorization") String authorization);

    @GET("ws/profile/moreInfo")
    Call<AgentMoreInfo> getAgentMoreInfo();

    @GET("ws/profile/consent-text")
    Call<String> getConsentText();

    /**
     * Returns a plain boolean body; getConsentText and setSignedConsent use the same path prefix.
     */
    @GET("ws/profile/consent-required")
    Call<Boolean> getConsentRequired();

    @POST("ws/profile/sign-consent")
    Call<Void> setSignedConsent();

    @GET("ws/users/{id}/userPrefs")
    Call<UserPreferences> getUserPreferences(@Path("id") String id);

    /**
     * Sends the password argument in the X-ECOS-ConfirmPassword header together with the new
     * preferences body.
     */
    @PUT("ws/users/{id}/userPrefs")
    Call<UserPreferences> updateUserPreferences(@Header("X-ECOS-ConfirmPassword") String password, @Path("id") String id, @Body UserPreferences userPrefs);

    @GET("ws/profile/language")
    Call<ArrayList<String>> getProfileLanguages();

    /**
     * getAgentContactInfo has the same shape and differs only in the path segment edc versus epro.
     */
    @GET("ws/projects/{project_id}/edc/subjects/{subject_id}/supportInfo")
    Call<ContactInfo> getContactInfo(@Path("project_id") Long project_id, @Path("subject_id") Long subject_id);

    @GET("ws/projects/{project_id}/epro/subjects/{subject_id}/supportInfo")
    Call<ContactInfo> getAgentContactInfo(@Path("project_id") Long project_id, @Path("subject_id") Long subject_id);

    @GET("ws/securityQuestions")
    Call<ArrayList<SecurityQuestionDefinition>> getSecurityQuestions();

    /**
     * Returns no body, so the result is known only from the status code, which ApiCallTask checks
     * with isSuccessful.
     */
    @POST("ws/users/{user-id}/validateSecurityQuestions")
    Call<Void> validateSecurityQuestions(@Path("user-id") String userId, @Body ArrayList<SecurityQuestion> securityQuestionList);

    @GET("ws/timeZones")
    Call<ArrayList<TimeZone>> getTimeZones();

    @POST("ws/mobile/devices")
    Call<DeviceData> sendDeviceData(@Body DeviceData deviceData);

    /**
     * The device id goes in the path, and the updated data is the body.
     */
    @PUT("ws/mobile/devices/{device-id}")
    Call<DeviceData> updateDeviceData(@Path("device-id") String deviceID, @Body DeviceData deviceData);

    @GET("ws/mobile/devices/{device-id}")
    Call<DeviceData> getDeviceData(@Path("device-id") String deviceID);

    /**
     * Device and app details travel as separate headers, while the token is the body.
     */
    @POST("ws/users/{id}/devices")
    Call<Void> sendDeviceToken(@Header("Device-Name") String deviceName, @Header("Device-Version") String deviceVersion, @Header("OS-Name") String os, @Header("OS-Version") String osVersion, @Header("App-Name") String appName, @Header("App-Version") String appVersion, @Path("id") String userId, @Body DeviceToken deviceToken);

    @GET("ws/baseUrl")
    Call<BaseWebDomain> webServerBaseURL();

    /**
     * Root-relative path; this method takes no Authorization header argument.
     */
    @GET("/ws/preLogin/info")
    Call<PreLoginInfo> getPreLoginInfo();

    /**
     * Only the questionnaires under the path segment "today" are returned for the given project
     * and subject.
     */
    @GET("ws/projects/{project_id}/edc/subjects/{subject_id}/epros/today")
    Call<ArrayList<Diary>> getDiaries(@Path("project_id") Long project_id, @Path("subject_id") Long subject_id);

    @GET("ws/projects/{id}/edc/subjects/all")
    Call<ArrayList<Subject>> getSubjects(@Path("id") Long id);

    @GET("/ws/projects/{id}/edc/designRead/users/{user-id}")
    Call<ProjectUser> getProjectUsers(@Path("id") Long id, @Path("user-id") String userId);

    /**
     * Root-relative; the caller supplies the Authorization header value to check.
     */
    @GET("/ws/session/status")
    Call<SessionStatus> getSessionStatus(@Header("Authorization") String authorization);

    /**
     * Root-relative; returns the subject agents for the given user id.
     */
    @GET("/ws/users/{user-id}/subjectAgents")
    Call<ArrayList<SubjectAgent>> getSubjectAgents(@Path("user-id") String userId);
}
