/*
 * Holds gift type, amount and material id as strings; toString prints them under snake_case keys
 * behind an Ext: prefix.
 */
package ad.config2;

public class GiftExt {

    public String giftType;
    public String giftAmount;
    public String materialId;

    @Override
    public String toString() {
        return "Ext: {" +
                "gift_type='" + giftType + '\'' +
                ", gift_amount='" + giftAmount + '\'' +
                ", material_id='" + materialId + '\'' +
                '}';
    }
}
