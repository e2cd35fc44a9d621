# Events of the given Windows event logs written in the last -Seconds on the host -HostName
# (this machine when none is given), one JSON object per line: LogFile, EventID, Source, Category,
# Type (1 error, 2 warning, 4 information, 8 audit success, 16 audit failure), User, Time
# (milliseconds since 1970) and Message. The password of -UserName is read from APM_PS_PASSWORD.
# Failures are printed between <--ErrorStarts--> and <--ErrorEnds-->.
param(
    [string]$HostName,
    [string]$UserName,
    [int]$Seconds = 300,
    [string[]]$LogFiles = @('Application')
)
try {
    $filter = @{ LogName = $LogFiles; StartTime = (Get-Date).AddSeconds(-$Seconds) }
    $query = @{ FilterHashtable = $filter; ErrorAction = 'SilentlyContinue' }
    if ($HostName) { $query.ComputerName = $HostName }
    if ($UserName) {
        $secure = ConvertTo-SecureString $env:APM_PS_PASSWORD -AsPlainText -Force
        $query.Credential = New-Object System.Management.Automation.PSCredential($UserName, $secure)
    }
    foreach ($e in Get-WinEvent @query) {
        $type = switch ($e.Level) { 1 { 1 } 2 { 1 } 3 { 2 } default { 4 } }
        if ($e.Keywords -band 0x20000000000000) { $type = 8 }
        if ($e.Keywords -band 0x10000000000000) { $type = 16 }
        $user = ''
        if ($e.UserId) {
            try { $user = $e.UserId.Translate([System.Security.Principal.NTAccount]).Value } catch { $user = $e.UserId.Value }
        }
        [ordered]@{
            LogFile  = $e.LogName
            EventID  = [string]$e.Id
            Source   = $e.ProviderName
            Category = [string]$e.TaskDisplayName
            Type     = [string]$type
            User     = $user
            Time     = [string][long]($e.TimeCreated.ToUniversalTime() - [datetime]'1970-01-01').TotalMilliseconds
            Message  = [string]$e.Message
        } | ConvertTo-Json -Compress
    }
} catch {
    Write-Output "<--ErrorStarts-->$($_.Exception.Message)<--ErrorEnds-->"
}
