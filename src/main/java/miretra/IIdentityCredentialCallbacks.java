package miretra;

import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import i3.a0_2;
import i3.a_2;
import i3.c0_2;
import i3.c_2;
import i3.e0_2;
import i3.e_2;
import i3.g_2;
import i3.i0_2;
import i3.i_2;
import i3.k_2;
import i3.o_2;
import i3.q_2;
import i3.u_2;
import i3.w_2;
import i3.y_2;

/**
 * Each method receives a Status and one result type. The transaction code that reaches each method
 * is set in the switch in Stub, not by the order of declarations here.
 */
public interface IIdentityCredentialCallbacks extends IInterface {
    void z(Status status, i_2 result);

    void i(Status status, q_2 result);

    void t(Status status, k_2 result);

    void A(Status status, g_2 result);

    void e(Status status, u_2 result);

    void R(Status status, i0_2 result);

    void k(Status status, o_2 result);

    void D(Status status, a0_2 result);

    void w(Status status, c_2 result);

    void O(Status status, c0_2 result);

    void Z(Status status, a_2 result);

    void G(Status status, y_2 result);

    void g(Status status, w_2 result);

    void a0(Status status, e0_2 result);

    void I(Status status, e_2 result);

    public static abstract class Stub extends s3.b_2 implements IIdentityCredentialCallbacks {
        /**
         * The descriptor passed to super must match the one the remote side uses for these
         * callbacks. If it differs, no incoming transaction reaches this Stub.
         */
        public Stub() {
            super("com.google.android.gms.identitycredentials.internal.IIdentityCredentialCallbacks");
        }

        // Reads the status and result for the transaction code and dispatches to the matching callback.
        @Override
        protected boolean b(int code, Parcel parcel, Parcel reply, int flags) {
            // Codes are wire identifiers shared with the sender and don't follow the declaration
            // order above. Renumbering or swapping a case hands the parcel to the wrong callback
            // and the wrong CREATOR.
            switch (code) {
                case 1: {
                    // A Parcel is read in sequence, so the Status must be read before the result,
                    // matching the order the sender wrote them. Swapping the two reads would
                    // misparse every case.
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    w_2 result = (w_2) s3.c_2.a(parcel, w_2.CREATOR);
                    c(parcel);
                    g(status, result);
                    return true;
                }
                case 2: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    e0_2 result = (e0_2) s3.c_2.a(parcel, e0_2.CREATOR);
                    c(parcel);
                    a0(status, result);
                    return true;
                }
                case 3: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    g_2 result = (g_2) s3.c_2.a(parcel, g_2.CREATOR);
                    c(parcel);
                    A(status, result);
                    return true;
                }
                case 4: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    y_2 result = (y_2) s3.c_2.a(parcel, y_2.CREATOR);
                    c(parcel);
                    G(status, result);
                    return true;
                }
                case 5: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    c0_2 result = (c0_2) s3.c_2.a(parcel, c0_2.CREATOR);
                    c(parcel);
                    O(status, result);
                    return true;
                }
                case 6: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    k_2 result = (k_2) s3.c_2.a(parcel, k_2.CREATOR);
                    c(parcel);
                    t(status, result);
                    return true;
                }
                case 7: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    i_2 result = (i_2) s3.c_2.a(parcel, i_2.CREATOR);
                    c(parcel);
                    z(status, result);
                    return true;
                }
                case 8: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    a0_2 result = (a0_2) s3.c_2.a(parcel, a0_2.CREATOR);
                    c(parcel);
                    D(status, result);
                    return true;
                }
                case 9: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    c_2 result = (c_2) s3.c_2.a(parcel, c_2.CREATOR);
                    c(parcel);
                    w(status, result);
                    return true;
                }
                case 10: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    i0_2 result = (i0_2) s3.c_2.a(parcel, i0_2.CREATOR);
                    c(parcel);
                    R(status, result);
                    return true;
                }
                case 11: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    e_2 result = (e_2) s3.c_2.a(parcel, e_2.CREATOR);
                    c(parcel);
                    I(status, result);
                    return true;
                }
                case 12: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    u_2 result = (u_2) s3.c_2.a(parcel, u_2.CREATOR);
                    c(parcel);
                    e(status, result);
                    return true;
                }
                case 13: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    q_2 result = (q_2) s3.c_2.a(parcel, q_2.CREATOR);
                    c(parcel);
                    i(status, result);
                    return true;
                }
                case 14: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    o_2 result = (o_2) s3.c_2.a(parcel, o_2.CREATOR);
                    c(parcel);
                    k(status, result);
                    return true;
                }
                case 15: {
                    Status status = (Status) s3.c_2.a(parcel, Status.CREATOR);
                    a_2 result = (a_2) s3.c_2.a(parcel, a_2.CREATOR);
                    c(parcel);
                    Z(status, result);
                    return true;
                }
                // An unknown code returns false, so the transaction is reported as unhandled
                // rather than accepted with nothing done.
                default:
                    return false;
            }
        }
    }
}
