/*
 * Describes an effect's title, image, price, SKU and purchase state; it is Serializable so
 * MonsterfyEffectFile can write it with writeObject.
 */
package ly.appt.model;

import java.io.Serializable;

public interface Effect extends Serializable {
	public String getTitle();
	public boolean isFree();
	public String getSKU() throws FreeEffectException;
	public int getImageResource();
	public boolean isPurchased() throws FreeEffectException;
	public double getPrice();
	public void setPurchased(boolean hasPurchase) throws FreeEffectException;
	public int getEffectMode(boolean flipX);
}
