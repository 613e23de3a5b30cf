package toolbar;

// method has same signature as java.util.function.IntSupplier getAsInt()
public interface BadgeCountSupplier {
    /**
     * Supplies the number for a badge. No range is enforced here.
     */
    int getAsInt();
}
