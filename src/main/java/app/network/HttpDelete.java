package app.network;

import org.apache.http.client.methods.HttpPost;

/**
 * Sobrecarga da classe do HttpClient para possibilitar o uso do verbo
 * DELETE.
 */
public class HttpDelete extends HttpPost{
  public HttpDelete(String url){
    super(url);
  }

  @Override
  public String getMethod(){
    return "DELETE";
  }
}
