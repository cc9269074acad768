/*
 * Stores Booking rows through ActiveAndroid and mirrors saves and deletes through
 * FirebaseSyncManager. The plain save and delete methods always pass true; the WithSync variants
 * let a caller skip the sync.
 */
package com.meldazo.lock.dao;

import com.activeandroid.query.Select;
import com.meldazo.lock.firebase.FirebaseSyncManager;
import com.meldazo.lock.model.Booking;

import java.util.List;

public class BookingDao {
    private static BookingDao instance;

    public static BookingDao getInstance() {
        if (instance == null) instance = new BookingDao();
        return instance;
    }

    public Booking findByBookingId(String bookingId) {
        return new Select()
                .from(Booking.class)
                .where("booking_id = ?", bookingId)
                .executeSingle();
    }

    public Long saveBooking(Booking booking) {
        return saveBookingWithSync(booking, true);
    }

    /**
     * The local save runs before the sync call, so the booking passed to FirebaseSyncManager
     * already carries its timestamps and id.
     */
    public Long saveBookingWithSync(Booking booking, boolean sync) {
        booking.setModified_at(System.currentTimeMillis());
        if (booking.getId() == null) {
            booking.setCreated_at(System.currentTimeMillis());
        }
        Long result = booking.save();
        if (sync) {
            FirebaseSyncManager.getInstance().saveBooking(booking);
        }
        return result;
    }

    public List<Booking> findByDeviceId(String deviceId) {
        return new Select()
                .from(Booking.class)
                .where("device_id = ?", deviceId)
                .execute();
    }

    public void deleteBooking(Booking booking) {
        deleteBookingWithSync(booking, true);
    }

    /**
     * Deletes locally first, then removes remotely using the same object.
     */
    public void deleteBookingWithSync(Booking booking, boolean sync) {
        booking.delete();
        if (sync) {
            FirebaseSyncManager.getInstance().removeBooking(booking);
        }
    }
}
