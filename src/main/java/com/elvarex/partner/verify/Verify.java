/*
 * Static checks for login, registration and password-reset form fields, each reading an EditText's
 * text and showing a toast for the first rule it breaks. The public entry points chain the private
 * checks with &&, so checking stops at the first failure and the user sees a single message.
 * Registration also compares the typed SMS code with a value the app caches under "phone_code".
 */
package com.elvarex.partner.verify;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.elvarex.partner.utils.ACache;
import com.elvarex.partner.utils.ToastUtil;

public class Verify {
    /**
     * The phone is checked first; if it fails, the password is never read, so only the phone toast
     * appears.
     */
    public static boolean verifyLogin(EditText phone, EditText password) {
        return verifyPhone(phone) && verifyPassword(password);
    }

    public static boolean verifyRegist(Context context, EditText phone, EditText accountName, EditText firstPassword, EditText
            secondPassword, EditText inviteCode, EditText smsCode) {
        // The checks run left to right: phone, account name, password, password match, invite
        // code, then SMS code. That puts the cache lookup last.
        return verifyPhone(phone) && verifyAccountName(accountName) && verifyPassword(firstPassword) && verifyPwdSame(firstPassword,
                secondPassword) && verifyInviteCode
                (inviteCode) && verifySmsCode(context, smsCode);
    }

    /**
     * 重置密码
     */
    public static boolean verifyResetPwd(EditText first, EditText secondPassword) {
        // No phone check here, only the new password's length and the match with the confirmation
        // field.
        return verifyPassword(first) && verifyPwdSame(first, secondPassword);
    }

    /**
     * 验证昵称
     */
    private static boolean verifyAccountName(EditText editText) {
        String temp = editText.getText().toString();
        if (TextUtils.isEmpty(temp)) {
            ToastUtil.showToast("昵称不能为空");
            return false;
        } else if (temp.length() > 10) {
            ToastUtil.showToast("昵称太长");
            return false;
        }
        return true;
    }

    /**
     * 验证邀请码
     */
    private static boolean verifyInviteCode(EditText editText) {
        String temp = editText.getText().toString();
        // Any input passes, including an empty field.
        return true;//允许为空
    }

    /**
     * 验证短信验证码
     */
    private static boolean verifySmsCode(Context context, EditText editText) {
        ACache mCache = ACache.get(context);
        String smsCode = mCache.getAsString("phone_code");
        String temp = editText.getText().toString();
        if (TextUtils.isEmpty(temp)) {
            ToastUtil.showToast("短信验证码不能为空");
            return false;
        } else {
            // If the cache holds no value, smsCode is null, equals returns false, and the code is
            // reported as wrong.
            if (!temp.equals(smsCode)) {
                ToastUtil.showToast("短信验证码错误");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证手机号码
     */
    private static boolean verifyPhone(EditText editText) {
        String temp = editText.getText().toString();
        if (TextUtils.isEmpty(temp)) {
            ToastUtil.showToast("手机号不能为空");
            return false;
        } else {
            // Only the length of 11 and a leading "1" are checked; the other characters are not
            // examined.
            if (temp.length() != 11) {
                ToastUtil.showToast("手机号不符合规则");
            } else {
                if (temp.startsWith("1")) {
                    return true;
                } else {
                    ToastUtil.showToast("手机号不符合规则");
                }
            }
        }
        return false;
    }

    /**
     * 验证密码不能为空,长度为6到12位
     */
    private static boolean verifyPassword(EditText editText) {
        String temp = editText.getText().toString();
        if (TextUtils.isEmpty(temp)) {
            ToastUtil.showToast("密码不能为空");
            return false;
        } else {
            // The bounds are inclusive: 5 characters fail, and 6 or 12 pass.
            if (temp.length() < 6 || temp.length() > 12) {
                ToastUtil.showToast("密码长度为6到12位");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证两次密码一致
     */
    private static boolean verifyPwdSame(EditText editText1, EditText editText2) {
        String temp1 = editText1.getText().toString();
        String temp2 = editText2.getText().toString();
        // Two empty fields also count as a mismatch and get the same toast.
        if (!TextUtils.isEmpty(temp1) && !TextUtils.isEmpty(temp2) && temp1.equals(temp2)) {
            return true;
        }
        ToastUtil.showToast("两次密码不一致");
        return false;
    }
}
