package p2;

/** One membership plan on PaymentActivity. */
public class Plan {
    public final String id;
    public final String title;
    public final String subtitle;
    public final String price;
    public final String originalPrice;
    public final String badge;

    public Plan(String id, String title, String subtitle, String price, String originalPrice, String badge) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.price = price;
        this.originalPrice = originalPrice;
        this.badge = badge;
    }
}
