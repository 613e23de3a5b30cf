/*
 * Public-field data holder for a user profile, with no behaviour of its own. Simple details sit in
 * String, boolean and float fields. Structured parts point to the sibling holder classes:
 * AgeRange, CoverPhoto, Currency, SecuritySettings and GraphUserContext, lists of Experience and
 * EducationExperience, and Page references. Only updatedTime is a Date, while birthday is kept as
 * a String.
 */
package model.facebook;

import java.util.Date;
import java.util.List;

public class GraphUser {
    public AgeRange ageRange;
    public String birthday;
    public CoverPhoto cover;
    public Currency currency;
    public List<GraphUserDevice> devices;
    public List<EducationExperience> education;
    public String email;
    public List<Experience> favoriteAthletes;
    public List<Experience> favoriteTeams;
    public String firstName;
    public String gender;
    public String id;
    public List<String> interestedIn;
    public boolean installed;
    public String installType;
    public boolean isSharedLogin;
    public boolean isVerified;
    public String lastName;
    public String link;
    public String locale;
    public String middleName;
    public String name;
    public String nameFormat;
    public String publicKey;
    public String relationshipStatus;
    public SecuritySettings securitySettings;
    /**
     * Typed as GraphUser itself, so one profile can hold another nested profile.
     */
    public GraphUser significantOther;
    public String thirdPartyId;
    public float timezone;
    public String tokenForBusiness;
    public Date updatedTime;
    public boolean verified;
    public List<Experience> work;
    public GraphUserContext context;
    public List<Experience> inspirationalPeople;
    public String quotes;
    public String about;
    public String bio;
    public String website;
    public Page hometown;
    public Page location;
    public String political;
    public String religion;
    public List<Experience> sports;
    public List<Experience> languages;
    public List<String> meetingFor;
}
