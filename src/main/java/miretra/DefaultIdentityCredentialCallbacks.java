package miretra;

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

import m5.n_2;

/**
 * Every callback here throws UnsupportedOperationException. A subclass must override each callback
 * whose transaction code can arrive, or the throw happens inside Stub's dispatch while the
 * incoming call is being handled.
 */
public abstract class DefaultIdentityCredentialCallbacks extends IIdentityCredentialCallbacks.Stub {
    @Override
    public void z(Status status, i_2 result) {
        // Only status is passed to n_2.e, along with its parameter name. The result argument isn't
        // touched before the throw.
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void i(Status status, q_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void t(Status status, k_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void A(Status status, g_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void e(Status status, u_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void R(Status status, i0_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void k(Status status, o_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void D(Status status, a0_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void w(Status status, c_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void O(Status status, c0_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void Z(Status status, a_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void G(Status status, y_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void g(Status status, w_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void a0(Status status, e0_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }

    @Override
    public void I(Status status, e_2 result) {
        n_2.e(status, "status");
        throw new UnsupportedOperationException();
    }
}
