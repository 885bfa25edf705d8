package au;

// The HOST membership check: asks the service at the surl setting and reads its answer as a
// result code.
//
public class Authorize_HOST
{
	/**
	 * Sends the request type, ID, OPID and auth value to the service. Its answer is the code, 0
	 * to 9 granted and 10, 12, 22 or 23 refused; no answer gives 21, one that is no number 23.
	 */
	public static int authorize(int request, String authValue)
	{
		String answer = Authorize.fetchText(Authorize.getValue(4) + "?type=" + request + "&sid=" + Authorize.getValue(0)
				+ "&opid=" + Authorize.getValue(3) + "&value=" + authValue, 1, 1);

		if (answer == null)
			return 21;

		try
		{
			return Integer.parseInt(answer.trim());
		}
		catch (NumberFormatException e)
		{
			return 23;
		}
	}
}
