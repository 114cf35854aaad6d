package ad.model;

/**
 * Request parameters of one SSP reward-video request (handed to VideoAdController.setListener):
 * who asks (user, device), for which slot and book, and the floor price.
 */
public class AdEventListener {
    public String appId;
    public String oaid;
    public String usr;
    public String userTag;
    public String userType;
    public String priority;
    public String sceneTag;
    public String maxFloor;
    public String typeCode;
    public String bookId;
    public String bookName;
    public String pidSign;
}
