/*
 * Models a post elicitation that records whether it was shared to Facebook or Twitter and which
 * category it belongs to. Jackson maps it polymorphically under the type name post and falls back
 * to Post when the type property is absent. copyElicitation returns a new Post built by the copy
 * constructor.
 */
package model.dumbstruck;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;

import model.appserver.QueryStringParam;

@JsonTypeInfo(
        defaultImpl = Post.class,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type",
        use = JsonTypeInfo.Id.NAME
)
@JsonTypeName(Post.TYPE_NAME)
public class Post extends Elicitation implements Serializable {
    public static final String TYPE_NAME = "post";

    /**
     * Indicates whether this <code>Post</code> was shared to the user's Facebook feed.
     */
    private Boolean facebookPost;

    /**
     * Indicates whether this <code>Post</code> was shared to the user's Twitter feed.
     */
    private Boolean twitterPost;

    /**
     * The category with which this <code>Post</code> is associated.
     */
    private String category;

    @SuppressWarnings("unused")
    public Post() {
    }

    @SuppressWarnings("unused")
    @JsonCreator
    public Post(long id) {
        super(id);
    }

    /**
     * Exposes the Facebook flag to query-string building as sharedFacebookFlag; the Twitter flag
     * below uses sharedTwitterFlag.
     */
    @QueryStringParam(key = "sharedFacebookFlag")
    @SuppressWarnings("unused")
    public Boolean isFacebookPost() {
        return facebookPost;
    }

    public void setFacebookPost(Boolean facebookPost) {
        this.facebookPost = facebookPost;
    }

    @QueryStringParam(key = "sharedTwitterFlag")
    @SuppressWarnings("unused")
    public Boolean isTwitterPost() {
        return twitterPost;
    }

    public void setTwitterPost(Boolean twitterPost) {
        this.twitterPost = twitterPost;
    }

    @SuppressWarnings("unused")
    public String getCategory() {
        return category;
    }

    /**
     * Returns this so the category can be set in a chained call, unlike the other setters.
     */
    public Post setCategory(String category) {
        this.category = category;
        return this;
    }

    @Override
    public Elicitation copyElicitation() {
        return new Post(this);
    }

    public Post(Post post) {
        super(post);

        // With a null source both sharing flags stay null; otherwise they take the source's
        // values.
        if (post != null) {
            this.facebookPost = post.facebookPost;
            this.twitterPost = post.twitterPost;
        }
    }
}
