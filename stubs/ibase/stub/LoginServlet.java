/*
 * Sign-in stand-in. In the larger program the sign-in sets the session's USER_INFO and TOKEN_ID;
 * here POST /ibase/login with the form fields loginCode, transDB, itemSer and enterprise sets them
 * (no password, no user table) and answers the new token as text.
 */
package ibase.stub;

import ibase.utility.BaseException;
import ibase.utility.UserInfoBean;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class LoginServlet extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		JSONObject info = new JSONObject();
		for (String field : new String[] { "loginCode", "transDB", "itemSer", "enterprise" }) {
			info.put(field, request.getParameter(field));
		}
		String tokenId = UUID.randomUUID().toString();
		HttpSession session = request.getSession();
		try {
			session.setAttribute("USER_INFO", new UserInfoBean(info.toString()));
		} catch (BaseException e) {
			throw new ServletException(e);
		}
		session.setAttribute("TOKEN_ID", tokenId);
		response.setContentType("text/plain");
		response.getWriter().print(tokenId);
	}
}
