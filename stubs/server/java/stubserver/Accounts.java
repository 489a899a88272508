// Stand-in for the app's unreachable service: the stub server's account endpoints, for runs and tests.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The app version check, login by password or SMS code, registration, password change, profile and
 * avatar, daily sign-in and invite codes.
 */
final class Accounts {

    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(StubServer server) {
        final State st = server.state;
        server.on("app/android/php/itembank.php", r -> version(st, r));
        server.on("tk/login.php", r -> login(st, r));
        server.on("tk/login_yz.php", r -> registered(st, r));
        server.on("tk/sms.php", r -> sendSms(st, r));
        server.on("tk/register.php", r -> signUp(st, r));
        server.on("tk/change_pwd.php", r -> changePassword(st, r));
        server.on("tk/memberdata.php?a=zl", r -> profile(st, r));
        server.on("tk/memberdata.php?a=tx", r -> avatar(st, r));
        server.on("tk/keep.php?a=1", r -> signInfo(st, r));
        server.on("tk/keep.php?a=2", r -> signIn(st, r));
        server.on("tk/invite_code.php", r -> J.ok(st.auth(r).invite));
        server.on("tk/usecode.php", r -> useInvite(st, r));
    }

    /** CheckUpdate: 200 with the latest version when it is newer than the posted versioncode. */
    static Object version(State st, Req r) {
        State.Version v = st.latestVersion;
        boolean newer = v.versioncode > r.i("versioncode", 0);
        return J.obj("resultcode", newer ? 200 : 201, "versioncode", v.versioncode, "versionName", v.versionName,
                "mincode", v.mincode, "url", st.abs(v.url), "remark", v.remark);
    }

    /** LoginResponse: by password, or by SMS code (yzm); 204 = no account for this phone yet. */
    static Object login(State st, Req r) {
        String phone = r.p("username");
        State.User u = st.users.get(phone);
        if (!r.params.containsKey("password")) {
            checkCode(st, phone, r.p("yzm"));
            if (u == null) {
                // No result: the app's own listener opens the binding screen; the code stays valid.
                return J.obj("resultCode", 204);
            }
            st.pendingCodes.remove(phone);
        } else {
            if (u == null) {
                throw new J.Fail(204, "该账号未注册");
            }
            if (!u.password.equals(r.p("password"))) {
                throw new J.Fail(202, "密码错误");
            }
        }
        u.expired = false;
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.udid = r.p("udid");
        return J.ok(st.userJson(u));
    }

    /** 200 when the phone has a password account. */
    static Object registered(State st, Req r) {
        State.User u = st.users.get(r.p("username"));
        if (u != null && u.password != null && !u.password.isEmpty()) {
            return J.ok("已注册");
        }
        return J.fail(201, "未注册");
    }

    static Object sendSms(State st, Req r) {
        String phone = r.p("username");
        if (phone.isEmpty()) {
            return J.fail(201, "请输入手机号");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        st.smsCodes.put(phone, code);
        st.pendingCodes.put(phone, code);
        System.out.println("[stub-server] SMS to " + phone + ": verification code " + code);
        return J.ok("验证码已发送");
    }

    static Object signUp(State st, Req r) {
        String phone = r.p("username");
        checkCode(st, phone, r.p("yzm"));
        if (st.users.containsKey(phone)) {
            return J.fail(203, "该手机号已注册");
        }
        if (r.p("password").isEmpty()) {
            return J.fail(201, "请输入密码");
        }
        State.User u = new State.User();
        u.username = phone;
        u.password = r.p("password");
        u.score = st.newUserScore;
        u.udid = r.p("udid");
        st.addUser(u);
        st.pendingCodes.remove(phone);
        return J.ok("注册成功");
    }

    static Object changePassword(State st, Req r) {
        String phone = r.p("username");
        State.User u = st.users.get(phone);
        if (u == null) {
            return J.fail(204, "该账号未注册");
        }
        checkCode(st, phone, r.p("yzm"));
        if (r.p("password").isEmpty()) {
            return J.fail(201, "请输入密码");
        }
        u.password = r.p("password");
        st.pendingCodes.remove(phone);
        return J.ok("密码修改成功");
    }

    static Object profile(State st, Req r) {
        State.User u = st.auth(r);
        u.truename = r.p("nick");
        u.bday = r.p("bday");
        u.sex = r.p("sex");
        return J.ok("修改成功");
    }

    /** Multipart upload (file part "attach"): stores the picture and answers its path under tk/. */
    static Object avatar(State st, Req r) {
        State.User u = st.auth(r);
        String part = r.files.containsKey("attach") ? "attach" : r.files.isEmpty() ? null : r.files.keySet().iterator().next();
        if (part == null || r.files.get(part).length == 0) {
            return J.fail(201, "请选择图片");
        }
        String name = r.fileNames.get(part);
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "upload/avatar/" + u.username + "_" + (st.uploads.size() + 1) + ext;
        st.uploads.put(path, r.files.get(part));
        u.icon = path;
        return J.ok(path);
    }

    /** SignResponse: points, sign-in count, whether today is signed (type 1) and the shop's items. */
    static Object signInfo(State st, Req r) {
        State.User u = st.auth(r);
        List<Map<String, Object>> shop = new ArrayList<Map<String, Object>>();
        for (State.ShopItem item : st.shop) {
            shop.add(Shop.itemJson(st, item));
        }
        Map<String, Object> result = J.obj("count", String.valueOf(u.signCount), "id", u.uid,
                "lastdate", u.lastSignDate, "username", u.username);
        return J.ok(result, "score", u.score, "scores", String.valueOf(u.score),
                "type", State.today().equals(u.lastSignDate) ? 1 : 0, "shop", shop);
    }

    /** Signs in once a day, adding the sign-in points. */
    static Object signIn(State st, Req r) {
        State.User u = st.auth(r);
        String today = State.today();
        if (today.equals(u.lastSignDate)) {
            return J.fail(201, "今天已经签到过了");
        }
        u.lastSignDate = today;
        u.signCount++;
        u.score += st.signPoints;
        return J.ok("签到成功，积分+" + st.signPoints);
    }

    /** Redeems a friend's invite code once: both get the invite points. */
    static Object useInvite(State st, Req r) {
        State.User u = st.auth(r);
        String code = r.p("code").trim();
        State.User inviter = null;
        for (State.User other : st.users.values()) {
            if (other.invite.equalsIgnoreCase(code)) {
                inviter = other;
            }
        }
        if (code.isEmpty() || inviter == null) {
            return J.fail(201, "邀请码无效");
        }
        if (inviter == u) {
            return J.fail(202, "不能使用自己的邀请码");
        }
        if (u.usedInvite) {
            return J.fail(203, "您已使用过邀请码");
        }
        u.usedInvite = true;
        u.score += st.invitePoints;
        inviter.score += st.invitePoints;
        return J.ok("邀请码使用成功，积分+" + st.invitePoints);
    }

    private static void checkCode(State st, String phone, String code) {
        String expected = st.pendingCodes.get(phone);
        if (expected == null || !expected.equals(code.trim())) {
            throw new J.Fail(201, "验证码错误");
        }
    }
}
